/*
 * After the hooked method runs, stores the hooked object as TelecomHooks.callManager and caches
 * its mContext. It registers the contacts-settings receiver on that context and looks up the
 * power, sensor and audio services and the default proximity sensor. These statics are shared with
 * the other telecom hooks, which read them later. It also creates the TimerHandler that runs the
 * ringer volume steps.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class ContextInitHook extends XC_MethodHook {

	@Override
	protected void afterHookedMethod(MethodHookParam param) {
		
		TelecomHooks.callManager = param.thisObject;
		TelecomHooks.appContext = (Context) XposedHelpers.getObjectField(param.thisObject, "mContext");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("software.fensario.xmiui7.MOD_CONTACTS_APPLY");
		TelecomHooks.appContext.registerReceiver(TelecomHooks.modReceiver, intentFilter);

		TelecomHooks.powerManager = (PowerManager) TelecomHooks.appContext.getSystemService(Context.POWER_SERVICE);
		
		TelecomHooks.sensorManager = (SensorManager) TelecomHooks.appContext.getSystemService(Context.SENSOR_SERVICE);
		TelecomHooks.proximitySensor = TelecomHooks.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// proximityMaxDistance is the smaller of the sensor's maximum range and 5: a range of 8
		// gives 5, and a range of 1 gives 1.
		TelecomHooks.proximityMaxDistance = Math.min(TelecomHooks.proximitySensor.getMaximumRange(), 5.0f);
		
		TelecomHooks.audioManager = (AudioManager) TelecomHooks.appContext.getSystemService(Context.AUDIO_SERVICE);
		// The no-argument Handler binds to the looper of the thread running this hook, so its
		// messages are handled there.
		TelecomHooks.handler = new TimerHandler();
	}

}
