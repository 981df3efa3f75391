/*
 * Xposed hook that runs after the telecom call manager's setCallState, with argument 0 the call
 * and argument 1 its new state. It stores the state in TelecomHooks and registers or unregisters
 * the shared proximity listener, so ProximitySensorListener can answer or reroute the call. The
 * sensorRegistered flag keeps registration from being repeated. In answer mode, the listener is
 * armed only for an incoming call entering state 4 while no other call is active or held. In
 * routing mode it stays registered until state 7 arrives with no call left in activeCallStates.
 */
package software.fensario.xmiui7;

import android.os.SystemClock;
import android.telecom.CallAudioState;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

final class CallStateHook extends XC_MethodHook {
    protected void afterHookedMethod(final MethodHookParam param) {
        if (!TelecomHooks.answerByProximity && !TelecomHooks.audioRouteByProximity) {
            return;
        }

        int state = (Integer) param.args[1];

        boolean isIncoming = (Boolean) XposedHelpers.callMethod(param.args[0], "isIncoming");
        // Used below so that a second incoming call, arriving while another call is live, does not
        // arm proximity answering.
        boolean hasLiveCallbefore = (Boolean) XposedHelpers.callMethod(TelecomHooks.callManager, "hasActiveOrHoldingCall");
        TelecomHooks.callState = state;

        if (TelecomHooks.answerByProximity) {
            // Cleared on every transition, so the listener answers only a call stored by the
            // branch below and not yet followed by another state change.
            TelecomHooks.currentCall = null;

            if (state == 4 && !TelecomHooks.sensorRegistered && isIncoming && !hasLiveCallbefore) {
                TelecomHooks.currentCall = param.args[0];
                TelecomHooks.incomingCallTime = SystemClock.elapsedRealtime();
                TelecomHooks.sensorManager.registerListener(TelecomHooks.proximityListener, TelecomHooks.proximitySensor, 0);

                TelecomHooks.sensorRegistered = true;
            }

            // When audio routing also uses the sensor, the listener is left registered for the
            // routing branch below.
            if (state != 4 && TelecomHooks.sensorRegistered && !TelecomHooks.audioRouteByProximity) {
                TelecomHooks.sensorManager.unregisterListener(TelecomHooks.proximityListener);
                TelecomHooks.sensorRegistered = false;
            }
        }

        if (TelecomHooks.audioRouteByProximity) {
            // In this mode any state change registers the listener if it is not already
            // registered, so readings continue through the whole call.
            if (!TelecomHooks.sensorRegistered) {
                TelecomHooks.sensorManager.registerListener(TelecomHooks.proximityListener, TelecomHooks.proximitySensor, 0);
                TelecomHooks.sensorRegistered = true;
            } else if (TelecomHooks.sensorRegistered && state == 7) {
                // Counts calls in states 1, 3 and 5. The listener is released only when none
                // remain, so ending one of two calls keeps routing active.
                int liveCallCnt = (Integer) XposedHelpers.callMethod(
                        param.thisObject, "getNumCallsWithState", TelecomHooks.activeCallStates);

                if (liveCallCnt <= 0) {
                    TelecomHooks.sensorManager.unregisterListener(TelecomHooks.proximityListener);
                    TelecomHooks.sensorRegistered = false;
                }
            } else if (TelecomHooks.sensorRegistered && state == 5) {
                // proximityNear holds the listener's last reading, so the route matches where the
                // phone was when the call entered state 5.
                if (!TelecomHooks.proximityNear) {
                    XposedBridge.log("  ACTION_TURN_ON_SPEAKER");
                    TelecomHooks.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
                } else {
                    XposedBridge.log("  ACTION_TURN_ON_EARPIECE");
                    TelecomHooks.setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
                }
            }
        }
    }
}
