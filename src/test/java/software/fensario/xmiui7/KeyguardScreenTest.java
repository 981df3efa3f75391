/*
 * Drives the keyguard settings screen and the widget container under Robolectric. Fake widget
 * providers are installed into the shadow AppWidgetManager, and the screen is opened and clicked
 * through the SettingsScreensTest helpers. Outcomes are read back from shared preferences and the
 * last broadcast. Binding is refused until the shadow manager is told to allow it, so a test that
 * expects a bound widget flips that switch before picking a row. The idle calls drain the main
 * looper so that dialog clicks and preference writes have run before the asserts.
 */
package software.fensario.xmiui7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static software.fensario.xmiui7.SettingsScreensTest.click;
import static software.fensario.xmiui7.SettingsScreensTest.idle;
import static software.fensario.xmiui7.SettingsScreensTest.lastBroadcast;
import static software.fensario.xmiui7.SettingsScreensTest.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KeyguardScreenTest {

	/**
	 * Registers one provider with no configure component, so picking it binds and stores directly.
	 * The icon set here is what the picker row shows as its image.
	 */
	static void installClockWidget() {
		AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
		clock.provider = new ComponentName("software.fensario.xmiui7", "software.fensario.xmiui7.ClockWidget");
		clock.label = "Clock";
		clock.icon = R.drawable.logo;
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(clock);
	}

	@Test
	public void pickingAWidgetBindsItAndEnablesItsSize() {
		installClockWidget();
		ModKeyguardSettingsFragment screen = open(ModKeyguardSettingsFragment.class);
		// The size and placement preferences start disabled while no widget has been chosen.
		assertFalse(screen.widthPreference.isEnabled());
		assertFalse(screen.gravityPreference.isEnabled());

		click(screen, "pref_cat_keyguard_show_widget");
		AlertDialog dialog = (AlertDialog) screen.widgetPreference.getDialog();
		ListView list = dialog.getListView();
		ListAdapter rows = list.getAdapter();
		// Two rows: a leading "None" entry and the one installed provider.
		assertEquals(2, rows.getCount());
		assertEquals("None", ((TextView) rows.getView(0, null, list).findViewById(R.id.image_list_view_row_text_view)).getText().toString());
		LinearLayout clockRow = (LinearLayout) rows.getView(1, null, list);
		assertEquals("Clock", ((TextView) clockRow.findViewById(R.id.image_list_view_row_text_view)).getText().toString());
		assertNotNull(((ImageView) clockRow.findViewById(R.id.image_list_view_row_image_view)).getDrawable());

		// The first pick happens while binding is not allowed, so nothing is stored: the
		// preference value stays empty and the id keeps the -1 default.
		clockRow.performClick();
		idle();
		assertTrue(TextUtils.isEmpty(screen.widgetPreference.getValue()));
		assertEquals(-1, screen.getPreferenceScreen().getSharedPreferences().getInt("pref_cat_keyguard_widget_id", -1));

		// Allowing binds on the shadow manager makes the same row click succeed.
		shadowOf(screen.appWidgetManager).setAllowedToBindAppWidgets(true);
		clockRow.performClick();
		idle();
		// The bound choice is broadcast with the flattened provider name and the newly stored
		// widget id, and the two ids must match.
		Intent sent = lastBroadcast();
		assertEquals("software.fensario.xmiui7.MOD_KEYGUARD_APPLY", sent.getAction());
		assertEquals("software.fensario.xmiui7/software.fensario.xmiui7.ClockWidget", sent.getStringExtra("show_widget"));
		int id = screen.getPreferenceScreen().getSharedPreferences().getInt("pref_cat_keyguard_widget_id", -1);
		assertNotEquals(-1, id);
		assertEquals(id, sent.getIntExtra("widget_id", -1));
		assertTrue(screen.widthPreference.isEnabled());
		assertTrue(screen.heightPreference.isEnabled());

		// The width dialog previews an AppWidgetContainer 320dp wide in pixels. For example, at
		// density 2.0 that is 640, and the delta of 1 allows for rounding.
		click(screen, "pref_cat_keyguard_widget_width");
		LinearLayout box = (LinearLayout) screen.widthPreference.getDialog().findViewById(R.id.slider_preference_container);
		assertTrue(box.getChildAt(0) instanceof AppWidgetContainer);
		assertEquals(Math.round(320 * screen.getResources().getDisplayMetrics().density), box.getChildAt(0).getLayoutParams().width, 1);
		((AlertDialog) screen.widthPreference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming dismisses the dialog, so getDialog returns null afterwards.
		assertNull(screen.widthPreference.getDialog());
	}

	@Test
	public void aWidgetWithASettingsActivityIsBoundBeforeItIsConfigured() {
		// A provider with a configure component takes the other path: after binding, the picker
		// starts that activity for a result instead of storing the choice at once.
		AppWidgetProviderInfo notes = new AppWidgetProviderInfo();
		notes.provider = new ComponentName("software.fensario.xmiui7", "software.fensario.xmiui7.NotesWidget");
		notes.configure = new ComponentName("software.fensario.xmiui7", "software.fensario.xmiui7.NotesSettings");
		notes.label = "Notes";
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(notes);
		ModKeyguardSettingsFragment screen = open(ModKeyguardSettingsFragment.class);
		shadowOf(screen.appWidgetManager).setAllowedToBindAppWidgets(true);
		click(screen, "pref_cat_keyguard_show_widget");
		ListView list = ((AlertDialog) screen.widgetPreference.getDialog()).getListView();
		list.getAdapter().getView(1, null, list).performClick();

		// The id carried by the configure intent must already be bound to the notes provider,
		// which shows that binding came before configuration.
		Intent configure = shadowOf(screen).getNextStartedActivityForResult().intent;
		int id = configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		assertEquals(notes.provider, screen.appWidgetManager.getAppWidgetInfo(id).provider);
		// Returning RESULT_OK with the same id completes the pick: the flattened provider is
		// stored and that id is broadcast.
		shadowOf(screen).receiveResult(configure, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		idle();
		assertEquals(notes.provider.flattenToString(), screen.widgetPreference.getValue());
		assertEquals(id, lastBroadcast().getIntExtra("widget_id", -1));
	}

	@Test
	public void theWidgetContainerHoldsABoundWidgetAndLeavesItsWindow() {
		installClockWidget();
		// A plain visible activity gives the container a window to attach to.
		Activity lockScreen = Robolectric.buildActivity(Activity.class).setup().visible().get();
		AppWidgetManager manager = AppWidgetManager.getInstance(lockScreen);
		shadowOf(manager).setAllowedToBindAppWidgets(true);
		// Allocates an id from a host and binds the clock provider to it, which succeeds only
		// because binding was just allowed.
		int id = new AppWidgetHost(lockScreen, 0x4B455947).allocateAppWidgetId();
		String clock = "software.fensario.xmiui7/software.fensario.xmiui7.ClockWidget";
		assertTrue(manager.bindAppWidgetIdIfAllowed(id, ComponentName.unflattenFromString(clock)));

		FrameLayout box = new FrameLayout(lockScreen);
		lockScreen.setContentView(box);
		// Given the bound id and the provider string, the container creates an AppWidgetHostView
		// for that id as its first child.
		AppWidgetContainer container = new AppWidgetContainer(lockScreen, id, clock);
		box.addView(container);
		assertTrue(container.getChildAt(0) instanceof AppWidgetHostView);
		assertEquals(id, ((AppWidgetHostView) container.getChildAt(0)).getAppWidgetId());
		assertEquals(View.VISIBLE, container.getVisibility());
		// Removing the container from its parent detaches it from the window.
		box.removeView(container);
		assertFalse(container.isAttachedToWindow());
	}

	@Test
	public void timePinAsksBeforeItTurnsOn() {
		ModKeyguardSettingsFragment screen = open(ModKeyguardSettingsFragment.class);
		// Clicking the time PIN does not check it at once. It shows a warning dialog, and only its
		// positive button turns the setting on and broadcasts time_pin true.
		click(screen, "pref_cat_keyguard_time_pin");
		assertFalse(screen.timePinPreference.isChecked());
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.timePinPreference.isChecked());
		assertTrue(lastBroadcast().getBooleanExtra("time_pin", false));

		// Turning it off needs no confirmation: one click unchecks it and broadcasts false. The
		// default of true makes the assert fail if the extra is missing.
		click(screen, "pref_cat_keyguard_time_pin");
		assertFalse(screen.timePinPreference.isChecked());
		assertFalse(lastBroadcast().getBooleanExtra("time_pin", true));
	}
}
