/*
 * After the hooked method returns a call object whose state code is 3, records the first argument
 * as currentCall and notes the elapsed-realtime time. It then registers the proximity listener at
 * the fastest rate. This only happens when a proximity option is on. sensorRegistered prevents a
 * second registration, and the hooks that unregister the listener clear it.
 */
package software.fensario.xmiui7;

import android.hardware.SensorManager;
import android.os.SystemClock;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

final class RingingConnectionHook extends XC_MethodHook {

	@Override
	protected void afterHookedMethod(MethodHookParam param) {
		if (!TelecomHooks.answerByProximity && !TelecomHooks.audioRouteByProximity) {
			return;
		}

		XposedBridge.log("-> CallModeler->onNewRingingConnection() *************************");
		Object modelCall = param.getResult();
		
		if (modelCall == null) {
			return;
		}
	
		int calState = (Integer) XposedHelpers.callMethod(modelCall, "getState");

		if (calState == 3 && !TelecomHooks.sensorRegistered) {
			TelecomHooks.currentCall = param.args[0];
			// elapsedRealtime is monotonic and keeps counting through deep sleep, so wall-clock
			// changes do not affect it.
			TelecomHooks.incomingCallTime = SystemClock.elapsedRealtime();
			TelecomHooks.sensorManager.registerListener(TelecomHooks.proximityListener, TelecomHooks.proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
			TelecomHooks.sensorRegistered = true;
		}

	}

}
