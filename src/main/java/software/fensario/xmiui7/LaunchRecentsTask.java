/*
 * Opens the recent apps screen by calling launchRecentPanel on HwKeyHook.miuiPhoneWindowManager
 * through reflection.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XposedHelpers;

/**
 * 
 * Task for displaying recent applications screen 
 *
 */
final class LaunchRecentsTask implements Runnable {
    
    @Override
    public void run() {
        XposedHelpers.callMethod(HwKeyHook.miuiPhoneWindowManager, "launchRecentPanel");
    }

}
