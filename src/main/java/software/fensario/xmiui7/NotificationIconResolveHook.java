/*
 * When the icon fix setting is on, loads the notification's small icon from the posting package's
 * own resources and returns that drawable as the hooked method's result.
 */
package software.fensario.xmiui7;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;

final class NotificationIconResolveHook extends XC_MethodHook {
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        if(ModSystemUI.fixNotificationIcons) {
            Notification notification = (Notification)param.args[1];
            String pkg = (String)param.args[2];
            try {
                Resources pkgResources = ((Context)param.args[0]).getPackageManager().getResourcesForApplication(pkg);
                param.setResult(pkgResources.getDrawable(notification.icon));
            } catch(Throwable t) {
                XposedBridge.log(t);
            }
        }
    }
}
