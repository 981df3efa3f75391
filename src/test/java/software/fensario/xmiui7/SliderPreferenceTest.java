/*
 * Checks SliderPreference through real settings screens: opening its dialog, dragging the seek
 * bar, confirming or cancelling, clamping, named summaries, the enable checkbox and the preview
 * views. drag reaches ProgressBar's private setter with the from-user flag set, so the preference
 * reacts as it would to a finger rather than to setProgress. Results are read back from shared
 * preferences and the last broadcast after idle drains the main looper.
 */
package software.fensario.xmiui7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static software.fensario.xmiui7.SettingsScreensTest.click;
import static software.fensario.xmiui7.SettingsScreensTest.close;
import static software.fensario.xmiui7.SettingsScreensTest.idle;
import static software.fensario.xmiui7.SettingsScreensTest.lastBroadcast;
import static software.fensario.xmiui7.SettingsScreensTest.open;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import software.fensario.preference.SliderPreference;

@RunWith(RobolectricTestRunner.class)
public class SliderPreferenceTest {

	static AlertDialog openDialog(PreferenceActivity activity, String key) {
		click(activity, key);
		return (AlertDialog) ((SliderPreference) activity.findPreference(key)).getDialog();
	}

	/** Moves the seek bar as a user's drag does. */
	static void drag(AlertDialog dialog, int progress) throws Exception {
		// setProgressInternal(progress, fromUser, animate) is private, hence setAccessible.
		// Passing true second marks the change as user input.
		Method set = ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
		set.setAccessible(true);
		set.invoke(dialog.findViewById(R.id.slider_preference_seekbar), progress, true, false);
	}

	static LinearLayout preview(AlertDialog dialog) {
		return (LinearLayout) dialog.findViewById(R.id.slider_preference_container);
	}

	@Test
	public void dialogShowsSnapsAndStoresTheValue() throws Exception {
		ModSystemUISettingsFragment screen = open(ModSystemUISettingsFragment.class);
		String key = "pref_cat_systemui_statusbar_battery_dimens_mult";
		AlertDialog dialog = openDialog(screen, key);
		TextView value = (TextView) dialog.findViewById(R.id.slider_preference_val);
		// The battery multiplier opens at 100 on a 150-step bar. Dragging to 23 gives the minimum
		// 50 plus 23, which is 73, shown snapped to 75.
		assertEquals("100", value.getText().toString());
		assertEquals(150, ((SeekBar) dialog.findViewById(R.id.slider_preference_seekbar)).getMax());
		drag(dialog, 23);
		assertEquals("75", value.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(75, screen.getPreferenceScreen().getSharedPreferences().getInt(key, 0));
		assertEquals(75, lastBroadcast().getIntExtra("battery_dimens_mult", 0));

		SliderPreference slider = (SliderPreference) screen.findPreference(key);
		// Values outside the range are clamped to its ends, 50 and 200.
		slider.setSliderValue(1000);
		assertEquals(200, slider.getSliderValue());
		slider.setSliderValue(-5);
		assertEquals(50, slider.getSliderValue());

		dialog = openDialog(screen, key);
		drag(dialog, 100);
		// Cancelling after a drag leaves 50 stored, the value from setSliderValue(-5), so
		// setSliderValue itself writes to shared preferences.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(50, screen.getPreferenceScreen().getSharedPreferences().getInt(key, 0));
	}

	@Test
	public void summaryEntriesNameTheValueAndARejectedValueIsNotStored() throws Exception {
		ModSystemUISettingsFragment screen = open(ModSystemUISettingsFragment.class);
		SliderPreference named = new SliderPreference(screen);
		// With an array resource as summary, the summary becomes the entry at the slider's value;
		// value 1 names the second entry.
		named.setSummary(R.array.positions);
		named.setSliderValue(1);
		assertEquals("Centre", named.getSummary());

		String key = "pref_cat_systemui_statusbar_battery_dimens_mult";
		SliderPreference slider = (SliderPreference) screen.findPreference(key);
		// A listener that returns false rejects the change, so confirming leaves both the slider
		// and storage at 100.
		slider.setOnPreferenceChangeListener((preference, value) -> false);
		AlertDialog dialog = openDialog(screen, key);
		drag(dialog, 23);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(100, slider.getSliderValue());
		assertEquals(100, screen.getPreferenceScreen().getSharedPreferences().getInt(key, 0));
	}

	@Test
	public void checkboxStoresItsOwnKeyAndGatesTheDialog() {
		ModSystemUISettingsFragment screen = open(ModSystemUISettingsFragment.class);
		String key = "pref_cat_systemui_recents_animation_angle";
		SliderPreference slider = (SliderPreference) screen.findPreference(key);
		click(screen, key);
		// The dialog does not open while the enable checkbox is off.
		assertNull(slider.getDialog());

		// Builds the row so its checkbox can be clicked. The checkbox stores under the key plus
		// "_enable" and broadcasts an enable extra.
		View row = slider.getView(null, (ListView) screen.findViewById(android.R.id.list));
		CheckBox box = (CheckBox) row.findViewById(R.id.slider_preference_checkbox);
		box.performClick();
		idle();
		assertTrue(screen.getPreferenceScreen().getSharedPreferences().getBoolean(key + "_enable", false));
		assertTrue(lastBroadcast().getBooleanExtra("enable", false));
		assertTrue(openDialog(screen, key).isShowing());
	}

	@Test
	public void previewsOpenInTheirDialogs() {
		ModLauncherSettingsFragment launcher = open(ModLauncherSettingsFragment.class);
		LinearLayout cell = preview(openDialog(launcher, "pref_cat_launcher_workspace_icon_size"));
		assertEquals(View.VISIBLE, cell.getVisibility());
		View icon = ((LinearLayout) cell).getChildAt(0);
		// The launcher icon-size preview holds an icon 78dp wide, in pixels, with a rounding
		// tolerance of 1.
		assertEquals(Math.round(78 * launcher.getResources().getDisplayMetrics().density), icon.getLayoutParams().width, 1);
		close(launcher);

		ModSystemUISettingsFragment systemUi = open(ModSystemUISettingsFragment.class);
		LinearLayout toggles = (LinearLayout) preview(openDialog(systemUi, "pref_cat_systemui_toggles_panel_rows")).getChildAt(0);
		assertEquals(3, toggles.getChildCount());

	}
}
