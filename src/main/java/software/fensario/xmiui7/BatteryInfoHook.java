/*
 * After the hooked constructor runs with the next-alarm option on, builds a FadeTransitionRunnable
 * from the view's context and stores it both in ModKeyguard and in the clock view's
 * mBatteryInfoAndDateTransition field, overwriting what the constructor put there.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.view.ViewGroup;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class BatteryInfoHook extends XC_MethodHook {
    protected void afterHookedMethod(final MethodHookParam methodHookParam) {
        if (ModKeyguard.showNextAlarm) {
            Context context = ((ViewGroup) methodHookParam.thisObject).getContext();
            ModKeyguard.transitionRunnable = new FadeTransitionRunnable(this, context);
            XposedHelpers.setObjectField(methodHookParam.thisObject, "mBatteryInfoAndDateTransition", ModKeyguard.transitionRunnable);
        }
    }
}
