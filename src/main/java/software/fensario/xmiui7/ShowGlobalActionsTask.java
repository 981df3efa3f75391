/*
 * Shows the global actions window by calling a method on HwKeyHook.phoneWindowManager through
 * reflection. It uses showGlobalActionsDialog on API level 19 and showGlobalActions on other
 * levels, and logs failures instead of throwing them.
 */
package software.fensario.xmiui7;

import android.os.Build;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

/**
 * 
 * Task for showing default global actions overlay window.
 *
 */
final class ShowGlobalActionsTask implements Runnable {
    
    @Override
    public void run() {
        try {
            if (Build.VERSION.SDK_INT == 19)
                XposedHelpers.callMethod(HwKeyHook.phoneWindowManager, "showGlobalActionsDialog");
            else
                XposedHelpers.callMethod(HwKeyHook.phoneWindowManager, "showGlobalActions");
        } catch (Throwable e) {
            XposedBridge.log(e);
        }
    }

}
