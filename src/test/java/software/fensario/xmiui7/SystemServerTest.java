/*
 * Exercises the module's system-side hooks without a device. Hook objects are called directly with
 * params from HookParams.param, and their effects are read from static fields on the hook classes
 * and the nested AudioService. Settings are changed through the real screens and reach the hooks
 * either through LoadModule.load or live when a screen broadcasts. Static fields keep their values
 * between tests, so the first test resets the ones it asserts before loading.
 */
package software.fensario.xmiui7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static software.fensario.xmiui7.HookParams.param;
import static software.fensario.xmiui7.SettingsScreensTest.close;
import static software.fensario.xmiui7.SettingsScreensTest.idle;
import static software.fensario.xmiui7.SettingsScreensTest.open;

import android.app.QueuedWork;
import android.media.AudioManager;
import android.preference.ListPreference;

import de.robv.android.xposed.XC_MethodHook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import software.fensario.preference.SliderPreference;

@RunWith(RobolectricTestRunner.class)
public class SystemServerTest {

	/** Stands for the system server's AudioService, with the fields and methods the hooks use. */
	public static class AudioService {
		/**
		 * Indexed by stream type and rewritten in place by the hooks; being static, its changes
		 * outlast the test.
		 */
		static int[] MAX_STREAM_VOLUME = {5, 7, 7, 15, 7, 7, 15, 7, 15, 15};
		/**
		 * Maps each stream to the stream whose volume it follows; notification (5) follows ring
		 * (2) here.
		 */
		int[] mStreamVolumeAlias = {0, 2, 2, 3, 4, 2, 6, 2, 2, 3};
		int streamStatesCreated;

		public void updateStreamVolumeAlias(boolean updateVolumes, String caller) {
			// Runs the alias hook on the call's arguments, as an after-hook would follow the
			// method.
			new StreamVolumeAliasHook().afterHookedMethod(param(this, updateVolumes, caller));
		}

		public void createStreamStates() {
			// Counts rebuilds so a test can see how often the hooks asked for stream states.
			streamStatesCreated++;
		}
	}

	@Test
	public void settingsWrittenByTheScreensReachTheModuleWhenXposedLoadsIt() throws Throwable {
		ModHwKeysSettingsFragment keys = open(ModHwKeysSettingsFragment.class);
		((ListPreference) keys.findPreference("pref_cat_keys_back_longpress_action")).setValue("8");
		close(keys);
		ModContactsSettingsFragment contacts = open(ModContactsSettingsFragment.class);
		((SliderPreference) contacts.findPreference("pref_cat_contacts_rising_ringer_volume_time")).setSliderValue(30);
		// Waits for pending asynchronous preference writes, so the files are on disk before the
		// module reads them.
		QueuedWork.waitToFinish();
		// Clearing these first means the asserted values can only come from loading.
		HwKeyHook.backLongPressAction = KeyAction.NONE;
		TelecomHooks.risingRingerVolumeTime = 0;

		LoadModule.load(RuntimeEnvironment.getApplication());
		// The list value 8 is read back as KeyAction.POWER_MENU, and a rising-ringer time of 30
		// gives an increase delay of 1500.
		assertEquals(KeyAction.POWER_MENU, HwKeyHook.backLongPressAction);
		assertEquals(30, TelecomHooks.risingRingerVolumeTime);
		assertEquals(1500, TelecomHooks.increaseVolumeDelay);
	}

	@Test
	public void volumeLimitsFollowThePreferencesAndTheVolumeScreen() {
		// Points the hooks at the nested class and sets each limit directly.
		SystemServiceHooks.audioServiceClass = AudioService.class;
		SystemServiceHooks.unlinkNotificationVolume = false;
		SystemServiceHooks.ringerMax = 10;
		SystemServiceHooks.notificationsMax = 12;
		SystemServiceHooks.mediaMax = 30;
		SystemServiceHooks.alarmMax = 9;
		SystemServiceHooks.callMax = 8;
		SystemServiceHooks.bluetoothMax = 20;
		AudioService audio = new AudioService();
		new AudioServiceConstructorHook().beforeHookedMethod(param(audio, RuntimeEnvironment.getApplication()));
		new StreamVolumeInitHook().beforeHookedMethod(param(audio, true));
		// Index 0 takes callMax 8, 2 takes ringerMax 10, 3 takes mediaMax 30 and 4 takes alarmMax
		// 9. While linked, notification (5) takes ringerMax 10 rather than 12, and 6 takes
		// bluetoothMax 20. The rest keep their starting values.
		assertArrayEquals(new int[]{8, 7, 10, 30, 9, 10, 20, 7, 15, 15}, AudioService.MAX_STREAM_VOLUME);

		ModVolumeSettingsFragment screen = open(ModVolumeSettingsFragment.class);
		// Ticking unlink on the volume screen reaches the hooks live: notification becomes its own
		// alias and takes the notifications limit of 12.
		screen.findPreference("pref_cat_volume_unlink_notification").performClick(screen.getPreferenceScreen());
		idle();
		assertTrue(SystemServiceHooks.unlinkNotificationVolume);
		assertEquals(AudioManager.STREAM_NOTIFICATION, audio.mStreamVolumeAlias[AudioManager.STREAM_NOTIFICATION]);
		assertEquals(12, AudioService.MAX_STREAM_VOLUME[AudioManager.STREAM_NOTIFICATION]);

		((SliderPreference) screen.findPreference("pref_cat_volume_media_max")).setSliderValue(25);
		((SliderPreference) screen.findPreference("pref_cat_volume_bluetooth_max")).setSliderValue(11);
		idle();
		assertEquals(25, AudioService.MAX_STREAM_VOLUME[AudioManager.STREAM_MUSIC]);
		assertEquals(11, AudioService.MAX_STREAM_VOLUME[6]);
		// By this point the stream states have been rebuilt twice.
		assertEquals(2, audio.streamStatesCreated);
		close(screen);

		ModHwKeysSettingsFragment keys = open(ModHwKeysSettingsFragment.class);
		keys.findPreference("pref_cat_settings_show_naviagation_bar").performClick(keys.getPreferenceScreen());
		idle();
		// Once the navigation bar preference has been clicked, the replacement hook returns true.
		assertEquals(true, new BooleanReplacementHook().replaceHookedMethod(param(null)));
	}

	@Test
	public void timePinShiftsTheEnteredPinByTheTimeWhileOn() {
		// Runs the receiver hook with the application context, so the keyguard screen's broadcast
		// below updates keyguardTimePin.
		new LockSettingsReceiverHook().afterHookedMethod(param(null, RuntimeEnvironment.getApplication()));
		ModKeyguardSettingsFragment screen = open(ModKeyguardSettingsFragment.class);
		screen.timePinPreference.setChecked(true);
		idle();
		assertTrue(SystemServiceHooks.keyguardTimePin);

		// While on, the entered PIN is shifted back by the current HHmm. At 09:30, entering 2164
		// (1234 + 930) yields 1234, and entering 0929 ((9999 + 930) % 10000) yields 9999, so the
		// shift wraps modulo 10000. A six-digit entry passes through unchanged.
		int now = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
		XC_MethodHook.MethodHookParam check = param(null, String.format("%04d", 1234 + now), 0);
		new TimeOffsetHook().beforeHookedMethod(check);
		assertEquals("1234", check.args[0]);
		check = param(null, String.format("%04d", (9999 + now) % 10000), 0);
		new TimeOffsetHook().beforeHookedMethod(check);
		assertEquals("9999", check.args[0]);
		check = param(null, "123456", 0);
		new TimeOffsetHook().beforeHookedMethod(check);
		assertEquals("123456", check.args[0]);

		// Clicking the preference off stops the shift, so 5678 stays 5678.
		screen.findPreference("pref_cat_keyguard_time_pin").performClick(screen.getPreferenceScreen());
		idle();
		assertFalse(SystemServiceHooks.keyguardTimePin);
		check = param(null, "5678", 0);
		new TimeOffsetHook().beforeHookedMethod(check);
		assertEquals("5678", check.args[0]);
	}

	@Test
	public void onlyThisPackageMayBindWidgets() {
		// The permission hook forces the result true for this package's own name and leaves it
		// unset for any other.
		XC_MethodHook.MethodHookParam own = param(null, "software.fensario.xmiui7");
		new BindWidgetPermissionHook().beforeHookedMethod(own);
		assertEquals(true, own.getResult());
		XC_MethodHook.MethodHookParam other = param(null, "com.example");
		new BindWidgetPermissionHook().beforeHookedMethod(other);
		assertNull(other.getResult());
	}
}
