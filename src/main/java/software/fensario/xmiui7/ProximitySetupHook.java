/*
 * After the hooked method runs, treats the hooked object as a Context and stores it as
 * TelecomHooks.context, then registers the contacts-settings receiver on it. It keeps the object's
 * audioRouter field as audioModeTarget. It also caches the power, audio and sensor services, the
 * default proximity sensor and a new TimerHandler.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

final class ProximitySetupHook extends XC_MethodHook {

	@Override
	protected void afterHookedMethod(MethodHookParam param) {
		// The steps run in order inside one try, so a failure partway is logged and the shared
		// fields after it stay unset.
		try {
			
			TelecomHooks.context = (Context) param.thisObject;
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("software.fensario.xmiui7.MOD_CONTACTS_APPLY");
			TelecomHooks.context.registerReceiver(TelecomHooks.modReceiver, intentFilter);
			
			TelecomHooks.audioModeTarget = XposedHelpers.getObjectField(param.thisObject, "audioRouter");
			
			TelecomHooks.powerManager = (PowerManager) TelecomHooks.context.getSystemService(Context.POWER_SERVICE);
			TelecomHooks.audioManager = (AudioManager) TelecomHooks.context.getSystemService(Context.AUDIO_SERVICE);
			TelecomHooks.sensorManager = (SensorManager) TelecomHooks.context.getSystemService(Context.SENSOR_SERVICE);
			TelecomHooks.proximitySensor = TelecomHooks.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			// The same cap as in ContextInitHook: a range of 8 gives 5.
			TelecomHooks.proximityMaxDistance = Math.min(TelecomHooks.proximitySensor.getMaximumRange(), 5f);
			TelecomHooks.handler = new TimerHandler();
		} catch (Throwable t) {
			XposedBridge.log(t);
		}
	}

}
