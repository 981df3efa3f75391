/*
 * Robolectric tests for the telecom hooks: proximity-based call answering, audio routing by
 * proximity, and a rising ringtone volume. A shadow sensor manager with a proximity sensor, a
 * small calls manager and a ringtone holder give the hooks the fields and methods they read.
 * Before each test, TelecomHooks' static flags are reset and ContextInitHook runs on the calls
 * manager. Tests then send proximity readings or advance the main looper and check the answered
 * call, the audio route or the volume.
 */
package software.fensario.xmiui7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static software.fensario.xmiui7.HookParams.param;
import static software.fensario.xmiui7.SettingsScreensTest.idle;
import static software.fensario.xmiui7.SettingsScreensTest.open;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import software.fensario.preference.SliderPreference;

@RunWith(RobolectricTestRunner.class)
public class TelecomTest {

	/** Stands for telecom's CallsManager, keeping what the hooks ask of it. */
	public static class CallsManager {
		/**
		 * The application context, whose sensor service is the shadow sensor manager the tests
		 * control.
		 */
		Context mContext = RuntimeEnvironment.getApplication();
		Object answered;
		/**
		 * Records the last route passed to setAudioRoute; -1 means no route has been set yet.
		 */
		int route = -1;

		public boolean hasActiveOrHoldingCall() {
			return false;
		}

		public void answerCall(Object call, Integer videoState) {
			answered = call;
		}

		public void setAudioRoute(Integer audioRoute) {
			route = audioRoute;
		}
	}

	public static class Call {
		public boolean isIncoming() {
			return true;
		}
	}

	public static class Ringtone {
		MediaPlayer mLocalPlayer = new MediaPlayer();
	}

	CallsManager calls;
	SensorManager sensors;
	Sensor proximity;

	@Before
	public void startTelecom() {
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The maximum range is 8; in the tests, readings of 0 and 1 count as covered and readings
		// of 6 and 10 as uncovered.
		proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(proximity).setMaximumRange(8);
		shadowOf(sensors).addSensor(proximity);
		calls = new CallsManager();
		// Static state survives between tests, so the registration flag and the options are
		// cleared before each one.
		TelecomHooks.sensorRegistered = false;
		TelecomHooks.answerByProximity = TelecomHooks.audioRouteByProximity = TelecomHooks.risingRingerVolume = false;
		new ContextInitHook().afterHookedMethod(param(calls));
	}

	void proximity(float distance) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{distance}).build());
	}

	/**
	 * A covered reading right after registration does not answer the call. The sensor must first
	 * read uncovered and stay uncovered past the 500 ms delay. Only then does a covered reading
	 * answer the call and unregister the listener.
	 */
	@Test
	public void aRingingCallIsAnsweredWhenTheSensorIsCoveredAfterTheDelay() {
		TelecomHooks.answerByProximity = true;
		TelecomHooks.proximityDelay = 500;
		Call call = new Call();
		new CallStateHook().afterHookedMethod(param(calls, call, 4));
		assertTrue(shadowOf(sensors).hasListener(TelecomHooks.proximityListener));
		proximity(0);
		assertNull(calls.answered);
		proximity(10);
		// SystemClock.sleep advances Robolectric's clock, so the delay passes without real
		// waiting.
		SystemClock.sleep(500);
		proximity(10);
		assertNull(calls.answered);
		proximity(0);
		assertEquals(call, calls.answered);
		assertFalse(shadowOf(sensors).hasListener(TelecomHooks.proximityListener));
	}

	/**
	 * During a call with state 5, a covered reading sets route 5 and an uncovered reading sets
	 * route 8. A second state-5 call leaves route 8 in place.
	 */
	@Test
	public void theAudioRouteFollowsTheSensorDuringACall() {
		TelecomHooks.audioRouteByProximity = true;
		new CallStateHook().afterHookedMethod(param(calls, new Call(), 5));
		proximity(1);
		assertEquals(5, calls.route);
		proximity(6);
		assertEquals(8, calls.route);
		new CallStateHook().afterHookedMethod(param(calls, new Call(), 5));
		assertEquals(8, calls.route);
	}

	/**
	 * The contacts screen toggle and slider reach TelecomHooks after idle, and a time of 20 gives
	 * a step delay of 1000 ms. The ringtone starts at volume 0 and reaches 0.15 after 3 s. Once
	 * PlayerResetHook clears the player, the volume stops rising.
	 */
	@Test
	public void theRingtoneRisesInStepsAndTheContactsScreenAppliesLive() {
		ModContactsSettingsFragment screen = open(ModContactsSettingsFragment.class);
		screen.findPreference("pref_cat_contacts_rising_ringer_volume").performClick(screen.getPreferenceScreen());
		((SliderPreference) screen.findPreference("pref_cat_contacts_rising_ringer_volume_time")).setSliderValue(20);
		idle();
		assertTrue(TelecomHooks.risingRingerVolume);
		assertEquals(1000, TelecomHooks.increaseVolumeDelay);

		TelecomHooks.ringtonePlayer = null;
		new LocalPlayerHook().afterHookedMethod(param(new Ringtone()));
		assertEquals(0f, TelecomHooks.currentVolume, 0.001f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(0.15f, TelecomHooks.currentVolume, 0.001f);
		new PlayerResetHook().beforeHookedMethod(param(null));
		assertNull(TelecomHooks.ringtonePlayer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(0.15f, TelecomHooks.currentVolume, 0.001f);
	}
}
