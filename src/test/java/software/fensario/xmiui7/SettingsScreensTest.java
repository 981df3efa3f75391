/*
 * Checks each settings screen end to end and holds the helpers that the other test classes import
 * statically. open runs an activity through its full setup and keeps its controller so that close
 * can finish the lifecycle. click and change act on preferences and then drain the main looper, so
 * listeners and broadcasts have run before the asserts. checkLiveKeys walks every leaf preference
 * of a screen, changes it, and compares the broadcast or toast produced against a table of
 * expected actions and extras. Broadcasts are read from the shadow application's list, which keeps
 * growing during a test.
 */
package software.fensario.xmiui7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import software.fensario.preference.SliderPreference;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	static final String APP = "software.fensario.xmiui7.";

	/**
	 * Maps each opened activity to its controller; close removes the entry.
	 */
	static final Map<Activity, ActivityController<?>> opened = new HashMap<>();

	static <T extends Activity> T open(Class<T> screen) {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		opened.put(controller.get(), controller);
		return controller.get();
	}

	/** Leaves a screen as a user does: pause, stop and destroy it. */
	static void close(Activity screen) {
		// remove returns null for an activity that was not opened through open, so closing such an
		// activity throws a NullPointerException.
		opened.remove(screen).pause().stop().destroy();
	}

	static List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	static Intent lastBroadcast() {
		List<Intent> sent = broadcasts();
		// Returns null when nothing has been sent yet, so callers that dereference the result
		// expect at least one broadcast.
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	static void idle() {
		// Runs every task queued on the main looper, including posted dialog and preference work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(PreferenceActivity activity, String key) {
		// Clicks with the preference screen as parent, as a tap in the list would, then drains the
		// looper.
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
		idle();
	}

	/**
	 * Flattens nested groups depth first, keeping only non-group preferences and in screen order.
	 */
	static List<Preference> leaves(PreferenceGroup group) {
		List<Preference> all = new ArrayList<>();
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if (p instanceof PreferenceGroup) all.addAll(leaves((PreferenceGroup) p));
			else all.add(p);
		}
		return all;
	}

	/** Changes a preference through its own API, as its widget does. */
	static void change(PreferenceActivity activity, Preference p) {
		if (p instanceof CheckBoxPreference) {
			p.performClick(activity.getPreferenceScreen());
		} else if (p instanceof SliderPreference) {
			// Steps the slider up by one. If the result is 0, or does not match what is stored
			// under the key, it steps down by two instead, ending one below the start. For
			// example, starting at 5 it goes to 6, or on the fallback to 4.
			SliderPreference slider = (SliderPreference) p;
			slider.setSliderValue(slider.getSliderValue() + 1);
			if (slider.getSliderValue() == 0 || p.getSharedPreferences().getInt(p.getKey(), -1) != slider.getSliderValue())
				slider.setSliderValue(slider.getSliderValue() - 2);
		} else if (p instanceof ListPreference) {
			ListPreference list = (ListPreference) p;
			// Moves to the next entry value and wraps to the first after the last. An unset value
			// gives index -1, so (−1 + 1) % length picks entry 0.
			int index = list.findIndexOfValue(list.getValue());
			list.setValue(list.getEntryValues()[(index + 1) % list.getEntryValues().length].toString());
		} else if (p instanceof MultiSelectListPreference) {
			((MultiSelectListPreference) p).setValues(new HashSet<>(Arrays.asList("media", "ringer")));
		}
		idle();
	}

	/**
	 * Changes every setting on a screen and checks what it sends: keys in live (key, action, extra)
	 * send that broadcast and toast "applied", the others send nothing and toast otherToast.
	 */
	static void checkLiveKeys(Class<? extends PreferenceActivity> screen, int otherToast, String... live) {
		// live is read in triples of key, action suffix and extra name. A length that is not a
		// multiple of 3 throws an out-of-bounds exception.
		Map<String, String[]> expected = new HashMap<>();
		for (int i = 0; i < live.length; i += 3)
			expected.put(live[i], new String[]{live[i + 1], live[i + 2]});
		PreferenceActivity activity = open(screen);
		int seen = 0;
		for (Preference p : leaves(activity.getPreferenceScreen())) {
			// Plain Preference entries are skipped, and so are the widget picker and time PIN,
			// whose clicks open dialogs.
			if (p.getClass() == Preference.class || p.getKey().equals("pref_cat_keyguard_show_widget") || p.getKey().equals("pref_cat_keyguard_time_pin"))
				continue;
			// Counting broadcasts before the change lets a non-live key show it sent nothing.
			// Resetting toasts makes the latest toast the one from this change.
			int before = broadcasts().size();
			ShadowToast.reset();
			change(activity, p);
			String[] sent = expected.get(p.getKey());
			if (sent == null) {
				assertEquals(p.getKey(), before, broadcasts().size());
				assertEquals(p.getKey(), activity.getString(otherToast), ShadowToast.getTextOfLatestToast());
			} else {
				seen++;
				Intent intent = lastBroadcast();
				// The action is the package prefix plus the expected suffix, e.g.
				// software.fensario.xmiui7.MOD_VOLUME_APPLY.
				assertEquals(p.getKey(), APP + sent[0], intent.getAction());
				assertTrue(p.getKey() + " sends " + sent[1], intent.hasExtra(sent[1]));
			}
		}
		// Every key in the table must have been met on the screen, so a listed key that the screen
		// lacks fails here.
		assertEquals(expected.size(), seen);
		close(activity);
	}

	@Test
	public void mainListOpensEachScreenAndSendsTheTickerActions() {
		MainActivity main = open(MainActivity.class);
		// Pairs each main-list key with the simple name of the activity class it must start.
		String[][] screens = {{"pref_cat_launcher", "ModLauncherSettingsFragment"}, {"pref_cat_systemui", "ModSystemUISettingsFragment"},
				{"pref_cat_keyguard", "ModKeyguardSettingsFragment"}, {"pref_cat_contacts", "ModContactsSettingsFragment"},
				{"pref_cat_screen", "ModScreenSettingsFragment"}, {"pref_cat_volume", "ModVolumeSettingsFragment"},
				{"pref_cat_keys", "ModHwKeysSettingsFragment"}, {"about", "AboutFragment"}, {"help", "HelpFragmen"}};
		for (String[] screen : screens) {
			click(main, screen[0]);
			assertEquals(APP + screen[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// The ticker entries start no screen; each one broadcasts an action named after its own
		// key.
		for (String key : new String[]{"ticker_start", "ticker_done", "ticker_halt"}) {
			click(main, key);
			assertEquals(APP + key, lastBroadcast().getAction());
		}
	}

	@Test
	public void systemUiScreenSendsEachLiveKey() {
		// s shortens the shared status bar key prefix, and a is the action that every live key on
		// this screen sends.
		String s = "pref_cat_systemui_statusbar_", a = "MOD_SYSTEMUI_APPLY";
		checkLiveKeys(ModSystemUISettingsFragment.class, R.string.need_apply_or_reboot,
				"pref_cat_systemui_recents_animation_angle", a, "recents_animation_apply",
				"pref_cat_systemui_allow_hide_statusbar_clock", a, "hide_statusbar_clock_apply",
				s + "notification_tickers", a, "notification_ticker",
				s + "notification_tickers_on_keyguard", a, "ticker_show_on_keyguard",
				s + "notification_ticker_segment_delay", a, "ticker_segment_delay",
				"pref_cat_systemui_expand_notifications_by_click", a, "expand_notifications_by_click",
				"pref_cat_systemui_toggles_panel_rows", a, "toggles_rows",
				"pref_cat_systemui_toggles_panel_columns", a, "toggles_columns",
				s + "clock_pos", a, "clock_position", s + "clock_text_size", a, "clock_text_size",
				s + "signal_cluster_pos", a, "signal_cluster_position", s + "battery_pos", a, "battery_position",
				s + "battery_dimens_mult", a, "battery_dimens_mult", s + "battery_text_size", a, "battery_text_size",
				s + "status_icons_pos", a, "status_icons_position", s + "status_icons_dimens_mult", a, "status_icons_dimens_mult",
				s + "network_speed_pos", a, "network_speed_position", s + "network_speed_text_size", a, "network_speed_text_size",
				s + "notification_icons_pos", a, "notifications_icons_position",
				s + "notification_icons_dimens_mult", a, "notification_icons_dimens_mult",
				s + "right_wifi_icon", a, "right_wifi_icon", s + "battery_text_pos", a, "battery_text_pos",
				s + "omni_network_speed", a, "omni_network_speed",
				s + "network_speed_update_interval", a, "network_speed_update_interval",
				s + "signal_cluster_show", a, "signal_cluster_show", s + "signal_cluster_dimens_mult", a, "signal_cluster_dimens_mult",
				s + "max_notification_icons_count", a, "max_notification_icons_count_enable");
	}

	@Test
	public void otherScreensSendTheirLiveKeys() {
		// No live keys are given for the launcher, so every change there must send nothing and
		// show the apply-or-reboot toast.
		checkLiveKeys(ModLauncherSettingsFragment.class, R.string.need_apply_or_reboot);
		String a = "MOD_SYSTEMUI_APPLY";
		checkLiveKeys(ModScreenSettingsFragment.class, R.string.need_apply_or_reboot,
				"pref_cat_systemui_dim_layer_enable", a, "dim_enabled", "pref_cat_systemui_dim_layer_color", a, "dim_color",
				"pref_cat_systemui_dim_layer_power", a, "dim_power");
		a = "MOD_CONTACTS_APPLY";
		checkLiveKeys(ModContactsSettingsFragment.class, R.string.need_apply_or_reboot,
				"pref_cat_contacts_audio_route_by_proximity_sensor", a, "audio_route",
				"pref_cat_contacts_call_answer_by_proximity_sensor", a, "call_answer",
				"pref_cat_contacts_rising_ringer_volume", a, "rising_ringer_volume",
				"pref_cat_contacts_rising_ringer_volume_time", a, "rising_ringer_volume_time");
		String v = "pref_cat_volume_";
		a = "MOD_VOLUME_APPLY";
		// On the volume screen, a change that is not live toasts need_reboot rather than
		// need_apply_or_reboot.
		checkLiveKeys(ModVolumeSettingsFragment.class, R.string.need_reboot,
				v + "use_volume_panels", a, "use_volume_panels", v + "unlink_notification", a, "unlink_notification_volume",
				v + "panel_timeout", a, "volume_panel_timeout", v + "panels", a, "volume_panels",
				v + "ringer_max", a, "ringer_volume_max", v + "notifications_max", a, "notifications_volume_max",
				v + "media_max", a, "media_volume_max", v + "alarm_max", a, "alarm_volume_max",
				v + "call_max", a, "call_volume_max", v + "bluetooth_max", a, "bluetooth_volume_max");
		String k = "pref_cat_keys_";
		a = "MOD_HWKEYS_APPLY";
		// All hardware key entries send the same extra, named key.
		checkLiveKeys(ModHwKeysSettingsFragment.class, R.string.need_apply_or_reboot,
				k + "enable", a, "key", k + "menu_singletap_action", a, "key", k + "menu_doubletap_enable", a, "key",
				k + "menu_doubletap_action", a, "key", k + "menu_longpress_action", a, "key", k + "home_doubletap_enable", a, "key",
				k + "home_doubletap_action", a, "key", k + "home_longpress_action", a, "key", k + "back_singletap_action", a, "key",
				k + "back_doubletap_enable", a, "key", k + "back_doubletap_action", a, "key", k + "back_longpress_action", a, "key",
				"pref_cat_settings_show_naviagation_bar", a, "show_navigation_bar");
		a = "MOD_KEYGUARD_APPLY";
		// The two back-long-press keys on the keyguard screen broadcast the hardware keys action,
		// not the keyguard one.
		checkLiveKeys(ModKeyguardSettingsFragment.class, R.string.need_apply_or_reboot,
				"pref_cat_keyguard_show_next_alarm", a, "show_next_alarm", "pref_cat_keyguard_widget_width", a, "show_widget",
				"pref_cat_keyguard_widget_height", a, "show_widget", "pref_cat_keyguard_widget_gravity", a, "show_widget",
				"pref_cat_keyguard_back_longpress_to_unlock", "MOD_HWKEYS_APPLY", "key",
				"pref_cat_keyguard_back_longpress_to_unlock_delay", "MOD_HWKEYS_APPLY", "key");
	}

	@Test
	public void applyEntriesSendRestartAndFinish() {
		// Each row gives the screen class, its apply key and the expected action suffix; the
		// hardware keys screen applies through the system UI action.
		Object[][] screens = {{ModLauncherSettingsFragment.class, "pref_cat_launcher_apply", "MOD_LAUNCHER_APPLY"},
				{ModSystemUISettingsFragment.class, "pref_cat_systemui_apply", "MOD_SYSTEMUI_APPLY"},
				{ModKeyguardSettingsFragment.class, "pref_cat_keyguard_apply", "MOD_KEYGUARD_APPLY"},
				{ModContactsSettingsFragment.class, "pref_cat_contacts_apply", "MOD_CONTACTS_APPLY"},
				{ModHwKeysSettingsFragment.class, "pref_cat_keys_apply", "MOD_SYSTEMUI_APPLY"}};
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			PreferenceActivity activity = open((Class<PreferenceActivity>) screen[0]);
			click(activity, (String) screen[1]);
			assertEquals(APP + screen[2], lastBroadcast().getAction());
			// The launcher's apply restarts the launcher whatever the extras.
			assertEquals(screen[0] != ModLauncherSettingsFragment.class, lastBroadcast().getBooleanExtra("restart", false));
			// Apply also finishes the screen.
			assertTrue(activity.isFinishing());
			close(activity);
		}
	}
	@Test
	public void aboutShowsTheVersionAndHidesEmptyRowsAndHelpShowsItsText() {
		AboutFragment about = open(AboutFragment.class);
		// The about text carries the version, and rows with no content are hidden.
		assertEquals("About 1.0", ((TextView) about.findViewById(R.id.about_tv)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.about_translator_label).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.about_support).getVisibility());
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_developers).getVisibility());
		close(about);

		TextView help = (TextView) open(HelpFragmen.class).findViewById(R.id.help_tv);
		assertTrue(help.getText().toString().contains("Enable the module"));
		// The help text holds exactly one inline image, and its drawable has a nonzero width.
		ImageSpan[] images = ((Spanned) help.getText()).getSpans(0, help.getText().length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertTrue(images[0].getDrawable().getIntrinsicWidth() > 0);
	}

	@Test
	public void everyDimenHasTheIdTheLauncherForwards() {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		float density = res.getDisplayMetrics().density;
		// Entry n of RESOURCE_IDS must be the id of the dimen named dimenN, and that dimen's value
		// must be n dp. For example, dimen3 at density 2.0 is 6 pixels.
		for (int n = 0; n < ResourceIds.RESOURCE_IDS.length; n++) {
			assertEquals("dimen" + n, res.getIdentifier("dimen" + n, "dimen", "software.fensario.xmiui7"), ResourceIds.RESOURCE_IDS[n]);
			assertEquals(n * density, res.getDimension(ResourceIds.RESOURCE_IDS[n]), 0.01f);
		}
	}
}
