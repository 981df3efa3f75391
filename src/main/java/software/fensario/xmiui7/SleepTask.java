/*
 * Puts the device to sleep by calling PowerManager.goToSleep through reflection with the current
 * uptime, logging any failure instead of letting it escape run().
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

/**
 * 
 * Task for putting the device to sleep.
 * 
 */
final class SleepTask implements Runnable {
    
    @Override
    public void run() {
        try {
            PowerManager powerManager = (PowerManager) HwKeyHook.context.getSystemService(Context.POWER_SERVICE);
            // API level 19 takes the one-argument overload; other levels get the three-argument
            // form with the extra values 1 and 0.
            if (Build.VERSION.SDK_INT == 19)
                XposedHelpers.callMethod(powerManager, "goToSleep", SystemClock.uptimeMillis());
            else
                XposedHelpers.callMethod(powerManager, "goToSleep", SystemClock.uptimeMillis(), 1, 0);
        } catch (Throwable e) {
            XposedBridge.log(e);
        }
    }

}
