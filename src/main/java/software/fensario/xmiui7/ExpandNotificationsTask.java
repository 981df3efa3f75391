/*
 * Expands the notification panel by fetching the status bar service from
 * HwKeyHook.phoneWindowManager and calling expandNotificationsPanel on it, both by reflection.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XposedHelpers;

/**
 * 
 * Task for expanding notifications popup
 *
 */
final class ExpandNotificationsTask implements Runnable{
    
    @Override
    public void run() {
        Object statusBarObject = XposedHelpers.callMethod(HwKeyHook.phoneWindowManager, "getStatusBarService");
        XposedHelpers.callMethod(statusBarObject, "expandNotificationsPanel");
    }

}
