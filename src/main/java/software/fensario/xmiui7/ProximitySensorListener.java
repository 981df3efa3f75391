/*
 * Proximity sensor callback shared as TelecomHooks.proximityListener, registered and unregistered
 * by CallStateHook. Each reading updates TelecomHooks.proximityNear, which CallStateHook also
 * reads when a call enters state 5. When the reading is near, it answers the stored call once
 * callState is 4 and at least proximityDelay ms have passed since the call arrived. It then
 * unregisters itself unless audio routing still needs it. In routing mode, states other than 4
 * switch to the earpiece when near and to the speaker when far.
 */
package software.fensario.xmiui7;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.SystemClock;
import android.telecom.CallAudioState;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

final class ProximitySensorListener implements SensorEventListener {
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        XposedBridge.log("xMIUI: " + "-> ModTelecom->mProximitySensorListener->" + "onSensorChanged()" + " *************************");
        long time = SystemClock.uptimeMillis();
        float distance = event.values[0];
        // A negative distance counts as far; near means from 0 up to, but not including,
        // proximityMaxDistance.
        TelecomHooks.proximityNear = distance >= 0.0F && distance < TelecomHooks.proximityMaxDistance;
        XposedBridge.log("  time = " + time);
        XposedBridge.log("  distance = " + distance);
        XposedBridge.log("  mProximitySensorDelay = " + TelecomHooks.proximityDelay);
        XposedBridge.log("  positive = " + TelecomHooks.proximityNear);

        if (TelecomHooks.proximityNear) {
            // Measured from incomingCallTime, which CallStateHook also takes from elapsedRealtime.
            // With a 500 ms delay, covering the sensor 300 ms after arrival does nothing; only a
            // later event that is still near answers.
            long delta = SystemClock.elapsedRealtime() - TelecomHooks.incomingCallTime;
            XposedBridge.log("  delta = " + delta);
            if (TelecomHooks.answerByProximity && TelecomHooks.callState == 4 && delta >= TelecomHooks.proximityDelay) {
                XposedBridge.log("  Answering call...");
                if (TelecomHooks.currentCall != null) {
                    XposedBridge.log("  ACTION_ANSWER_CALL");
                    // On API 21+ CallsManager.answerCall gets the stored call and a second
                    // argument of 0. Otherwise the static internalAnswerCall of PhoneUtils is
                    // used, and initPackage sets that class only on API 19.
                    if (Build.VERSION.SDK_INT >= 21 && TelecomHooks.currentCall != null) {
                        XposedHelpers.callMethod(TelecomHooks.callManager, "answerCall", TelecomHooks.currentCall, 0);
                    } else {
                        if (TelecomHooks.phoneUtilsClass != null) {
                            XposedBridge.log("  mCurrentCall = " + TelecomHooks.currentCall);
                            XposedHelpers.callStaticMethod(TelecomHooks.phoneUtilsClass, "internalAnswerCall");
                        }
                    }

                    // Kept registered when audio routing uses the sensor, since the routing
                    // branches below still need readings.
                    if (!TelecomHooks.audioRouteByProximity) {
                        TelecomHooks.sensorManager.unregisterListener(TelecomHooks.proximityListener);
                        TelecomHooks.sensorRegistered = false;
                        XposedBridge.log("  mSensorManager.unregisterListener() ***********");
                    }
                    XposedBridge.log("\n");
                }
            }

            // Routing is skipped while callState is 4, so readings in that state serve only
            // answering.
            if (TelecomHooks.audioRouteByProximity && TelecomHooks.callState != 4) {
                XposedBridge.log("  ACTION_TURN_ON_EARPIECE");
                TelecomHooks.setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
            }
        } else {
            if (TelecomHooks.audioRouteByProximity && TelecomHooks.callState != 4) {
                XposedBridge.log("  ACTION_TURN_ON_SPEAKER");
                TelecomHooks.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
            }
        }
        XposedBridge.log("\n");
    }
}
