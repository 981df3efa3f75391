/*
 * Replaces the hooked method while the next-alarm option is on. When the hooked object's
 * mShowBatteryInfo flag is set, it hides the date block and shows battery info; otherwise it
 * restores the date. setResult(0) skips the original method.
 */
package software.fensario.xmiui7;

import android.view.View;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class BatteryInfoBeforeHook extends XC_MethodHook {
    protected void beforeHookedMethod(MethodHookParam param) {
        if (ModKeyguard.showNextAlarm) {
        	if (XposedHelpers.getBooleanField(param.thisObject, "mShowBatteryInfo")) {
        		ModKeyguard.dateContainer.setVisibility(View.INVISIBLE);
                ModKeyguard.batteryInfoView.setVisibility(View.VISIBLE);
                ModKeyguard.dateContainer.clearAnimation();
                ModKeyguard.batteryInfoView.clearAnimation();
                // Removing before reposting restarts the timer, so the date returns two seconds
                // after the latest battery-info call, not the first.
                ModKeyguard.batteryInfoView.removeCallbacks(ModKeyguard.transitionRunnable);
                ModKeyguard.batteryInfoView.postDelayed(ModKeyguard.transitionRunnable, 2000);
        	} else {
        		ModKeyguard.dateContainer.setVisibility(View.VISIBLE);
                ModKeyguard.batteryInfoView.setVisibility(View.INVISIBLE);
        	}
        	param.setResult(0);
        }
    }
}
