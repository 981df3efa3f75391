/*
 * After the hooked method runs, copies the instance's mAppNotificationPanel field into shared
 * ModSystemUI state.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class NotificationPanelHook extends XC_MethodHook {
    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        ModSystemUI.appNotificationPanel = XposedHelpers.getObjectField(param.thisObject, "mAppNotificationPanel");
    }
}
