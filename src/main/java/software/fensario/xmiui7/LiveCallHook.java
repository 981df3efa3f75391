/*
 * After the hooked method runs, asks the hooked object whether it still has a live call; if it
 * does not, the proximity listener is unregistered. This only happens while audio routing by
 * proximity is on.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class LiveCallHook extends XC_MethodHook {

	@Override
	protected void afterHookedMethod(MethodHookParam param) {
		if (!TelecomHooks.audioRouteByProximity) {
			return;
		}
		
		boolean hasCall = (Boolean) XposedHelpers.callMethod(param.thisObject, "hasLiveCall");

		if (TelecomHooks.sensorRegistered && !hasCall) {
			TelecomHooks.sensorManager.unregisterListener(TelecomHooks.proximityListener);
			TelecomHooks.sensorRegistered = false;
		}
	}

}
