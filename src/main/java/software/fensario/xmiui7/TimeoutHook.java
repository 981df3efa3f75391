/*
 * After the hooked Handler method runs, replaces its pending messages 5 and 1 with new ones,
 * delayed by VolumeMod.panelTimeout and by 5000 ms more.
 */
package software.fensario.xmiui7;

import android.os.Handler;

import de.robv.android.xposed.XC_MethodHook;

/**
 * 
 * Hook for customizing panel hiding timeout
 *
 */

final class TimeoutHook extends XC_MethodHook {
    
    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        Handler thisObject = (Handler)param.thisObject;
        thisObject.removeMessages(5);
        thisObject.sendMessageDelayed(thisObject.obtainMessage(5), VolumeMod.panelTimeout);
        thisObject.removeMessages(1);
        // With panelTimeout 3000, message 5 fires at 3000 ms and message 1 at 8000 ms.
        thisObject.sendMessageDelayed(thisObject.obtainMessage(1), 5000 + VolumeMod.panelTimeout);
    }

}
