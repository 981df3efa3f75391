/*
 * After the hooked method runs, overwrites mDoubleTapOnHomeBehavior with 1 when
 * HwKeyHook.homeDoubleTapEnabled is set and 0 otherwise.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class DoubleTapHomeHook extends XC_MethodHook {
    protected void afterHookedMethod(final MethodHookParam methodHookParam) {
        XposedHelpers.setIntField(methodHookParam.thisObject, "mDoubleTapOnHomeBehavior", HwKeyHook.homeDoubleTapEnabled ? 1 : 0);
    }
}
