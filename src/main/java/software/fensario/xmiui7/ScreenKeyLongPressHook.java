/*
 * After the hooked method runs, copies the object's mScreenKeyLongPress field into the static
 * HwKeyHook.miuiPhoneWindowManager, replacing any earlier value.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class ScreenKeyLongPressHook extends XC_MethodHook {
    protected void afterHookedMethod(final MethodHookParam methodHookParam) {
        HwKeyHook.miuiPhoneWindowManager = XposedHelpers.getObjectField(methodHookParam.thisObject, "mScreenKeyLongPress");
    }
}
