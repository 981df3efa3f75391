/*
 * After the hooked method runs, reads the state code of its first argument and copies it into
 * TelecomHooks.callState as 4 or 0. When only proximity answering is on and the state is not 3, it
 * drops the proximity listener. When proximity audio routing is on and the state is 2, it switches
 * the call to speaker or earpiece from the last proximity reading. It does nothing unless one of
 * the two proximity options is enabled.
 */
package software.fensario.xmiui7;

import android.telecom.CallAudioState;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

final class AudioRouteHook extends XC_MethodHook {

	@Override
	protected void afterHookedMethod(MethodHookParam param) {
		if (!TelecomHooks.answerByProximity && !TelecomHooks.audioRouteByProximity) {
			return;
		}
		
		Object state = param.args[0];
		// Read by reflection and unboxed by the cast, so a null result from getState would throw a
		// NullPointerException here.
		int stateCode = (Integer) XposedHelpers.callMethod(state, "getState");
		
		if (stateCode == 3) {			
			TelecomHooks.callState = 4;
			
		} else {
			TelecomHooks.callState = 0;
		}
		
		// With routing by proximity on, the listener is kept, because the routing step below still
		// reads proximityNear.
		if (TelecomHooks.sensorRegistered && !TelecomHooks.audioRouteByProximity && stateCode != 3) {
			TelecomHooks.sensorManager.unregisterListener(TelecomHooks.proximityListener);
			TelecomHooks.sensorRegistered = false;
		}
		
		if (!TelecomHooks.audioRouteByProximity || stateCode != 2) {
			return;
		}
		
		// Not near selects the speaker and near selects the earpiece, so the route follows whether
		// something covers the sensor.
		if (!TelecomHooks.proximityNear) {
			XposedBridge.log("  ACTION_TURN_ON_SPEAKER");
			TelecomHooks.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
		} else {
			XposedBridge.log("  ACTION_TURN_ON_EARPIECE");
			TelecomHooks.setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
		}
	}

}
