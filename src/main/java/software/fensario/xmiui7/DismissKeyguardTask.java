/*
 * Reads the keyguard delegate from HwKeyHook.phoneWindowManager by reflection and calls its
 * keyguardDone only while isShowing reports true.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XposedHelpers;

/**
 * 
 * Task for dismissing keyguard.
 *
 */

final class DismissKeyguardTask implements Runnable {
    
    @Override
    public void run() {
        Object mKeyguardDelegate = XposedHelpers.getObjectField(HwKeyHook.phoneWindowManager, "mKeyguardDelegate");
        boolean shown = (Boolean) XposedHelpers.callMethod(mKeyguardDelegate, "isShowing");
        // When the keyguard is not showing, run() ends without any further call.
        if (shown) {
            XposedHelpers.callMethod(mKeyguardDelegate, "keyguardDone", false, true);
        }
    }

}
