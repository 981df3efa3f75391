/*
 * Answers a ringing call: run() obtains the telecom service through the hooked phoneWindowManager
 * held by HwKeyHook and accepts the call.
 */
package software.fensario.xmiui7;

import android.telecom.TelecomManager;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

/**
 * 
 * Task for answering phone call using Telecom manager 
 *
 */
final class AnswerCallTask implements Runnable {
    
    @Override
    public void run() {
        Object service = XposedHelpers.callMethod(HwKeyHook.phoneWindowManager, "getTelecommService");
        if (null != service) {
            TelecomManager telecomManager = (TelecomManager)service;
            // This check comes first, so a key press with no incoming call does nothing.
            if (telecomManager.isRinging()) {
                XposedBridge.log("Call answer by volume keys");
                telecomManager.acceptRingingCall();
            }
        }
    }

}
