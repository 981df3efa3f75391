/*
 * Robolectric tests that set values on the module's settings screens, read them back as a hooked
 * app would, and then give each hook a small view tree or object built to carry the ids and fields
 * it looks for. Saved values are either flushed and reopened through XSharedPreferences, or read
 * from the static fields the screens update once the looper is idle. Layout hooks receive a
 * LayoutInflatedParam from inflated and method hooks a HookParams.param. Assertions check the
 * visibility, sizes and resource replacements the hooks leave behind.
 */
package software.fensario.xmiui7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static software.fensario.xmiui7.HookParams.param;
import static software.fensario.xmiui7.SettingsScreensTest.close;
import static software.fensario.xmiui7.SettingsScreensTest.idle;
import static software.fensario.xmiui7.SettingsScreensTest.open;

import android.app.QueuedWork;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XResForwarder;
import android.content.res.XResources;
import android.os.Looper;
import android.preference.ListPreference;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;

import software.fensario.preference.SliderPreference;

@RunWith(RobolectricTestRunner.class)
public class HostAppHooksTest {
	Context app;

	@Before
	public void pointThePreferencesHere() {
		app = RuntimeEnvironment.getApplication();
		// Points at the test app's shared_prefs directory, where the screens write;
		// savedPreferences depends on it.
		System.setProperty("xsharedpreferences.dir", new File(app.getApplicationInfo().dataDir, "shared_prefs").getPath());
	}

	/** Writes what the screens stored, as the settings app does when it stops. */
	static XSharedPreferences savedPreferences() {
		// Waits until pending apply() writes reach disk, so the XSharedPreferences created next
		// loads the latest values.
		QueuedWork.waitToFinish();
		return new XSharedPreferences("software.fensario.xmiui7");
	}

	static XC_LayoutInflated.LayoutInflatedParam inflated(View view) {
		// Only view is filled in; the other fields keep their defaults.
		XC_LayoutInflated.LayoutInflatedParam param = new XC_LayoutInflated.LayoutInflatedParam();
		param.view = view;
		return param;
	}

	@Test
	public void theLauncherTakesItsGridAndSizesFromTheSettings() {
		ModLauncherSettingsFragment screen = open(ModLauncherSettingsFragment.class);
		((SliderPreference) screen.findPreference("pref_cat_launcher_workspace_columns")).setSliderValue(6);
		((SliderPreference) screen.findPreference("pref_cat_launcher_workspace_icon_size")).setSliderValue(72);
		((SliderPreference) screen.findPreference("pref_cat_launcher_workspace_cell_width")).setSliderValue(100);
		// Both clicks flip checkboxes: one hides the hotseat and one allows multi-line icon
		// labels.
		screen.findPreference("pref_cat_launcher_hide_hotseat").performClick(screen.getPreferenceScreen());
		screen.findPreference("pref_cat_launcher_multiline_icons_labels").performClick(screen.getPreferenceScreen());
		// The replacements recorded by initLauncherResources are read back from res.replacements
		// by full resource name.
		XResources res = new XResources(app.getResources());
		initLauncherResources(res);
		assertEquals(6, res.replacements.get("com.miui.home:integer/config_cell_count_x"));
		// Rows come out as 5 even though only the columns slider was moved.
		assertEquals(5, res.replacements.get("com.miui.home:integer/config_cell_count_y"));
		XResForwarder iconWidth = (XResForwarder) res.replacements.get("com.miui.home:dimen/config_icon_width");
		// The icon width forwards to a dimen whose pixel size divided by density is 72 dp, within
		// 0.01.
		assertEquals(72, app.getResources().getDimension(iconWidth.id) / app.getResources().getDisplayMetrics().density, 0.01);
		assertEquals(R.dimen.dimen100, ((XResForwarder) res.replacements.get("com.miui.home:dimen/workspace_cell_width")).id);
		// Hiding the hotseat forwards its height to dimen1; multi-line labels add a layout hook
		// for icon_title.
		assertEquals(R.dimen.dimen1, ((XResForwarder) res.replacements.get("com.miui.home:dimen/hotseats_height")).id);
		assertTrue(res.layoutHooks.containsKey("com.miui.home:layout/icon_title"));

		int hotseatId = View.generateViewId();
		FrameLayout launcher = new FrameLayout(app);
		View hotseat = new View(app);
		hotseat.setId(hotseatId);
		launcher.addView(hotseat);
		// Given true and the hotseat's id, the hook sets that view in the inflated tree to GONE.
		new LauncherLayoutHook(true, hotseatId).handleLayoutInflated(inflated(launcher));
		assertEquals(View.GONE, hotseat.getVisibility());

		int iconId = View.generateViewId(), previewId = View.generateViewId();
		FrameLayout folder = new FrameLayout(app);
		ImageView icon = new ImageView(app);
		icon.setId(iconId);
		folder.addView(icon, new FrameLayout.LayoutParams(10, 10));
		LinearLayout preview = new LinearLayout(app);
		preview.setId(previewId);
		folder.addView(preview, new FrameLayout.LayoutParams(10, 10));
		// The hook replaces the 10 by 10 params: the icon gets width 144, and the preview gets
		// height 108, three quarters of 144.
		new IconAndLayoutSizeHook(iconId, previewId, 144).handleLayoutInflated(inflated(folder));
		assertEquals(144, icon.getLayoutParams().width);
		assertEquals(108, preview.getLayoutParams().height);

		GridView grid = new GridView(app);
		grid.setId(previewId);
		FrameLayout folderGrid = new FrameLayout(app);
		folderGrid.addView(grid);
		// The grid switches to AUTO_FIT columns of width 200. The requested column count is read
		// by reflection from mRequestedNumColumns.
		new GridColumnsHook(previewId, 200, true).handleLayoutInflated(inflated(folderGrid));
		assertEquals(GridView.AUTO_FIT, XposedHelpers.getIntField(grid, "mRequestedNumColumns"));
		assertEquals(200, grid.getRequestedColumnWidth());

		TextView title = new TextView(app);
		title.setId(iconId);
		title.setSingleLine();
		FrameLayout iconTitle = new FrameLayout(app);
		iconTitle.addView(title);
		// The hook undoes setSingleLine, leaving the title with Integer.MAX_VALUE max lines.
		new TitleSingleLineHook(iconId).handleLayoutInflated(inflated(iconTitle));
		assertEquals(Integer.MAX_VALUE, title.getMaxLines());
	}

	private void initLauncherResources(XResources res) {
		// Only the package name and res are filled in; the saved preferences are passed
		// separately.
		de.robv.android.xposed.callbacks.XC_InitPackageResources.InitPackageResourcesParam param = new de.robv.android.xposed.callbacks.XC_InitPackageResources.InitPackageResourcesParam();
		param.packageName = "com.miui.home";
		param.res = res;
		LauncherModule.initResources(savedPreferences(), param);
	}

	@Test
	public void launcherLabelsHideAndWidgetsAlwaysResize() {
		int titleId = View.generateViewId(), iconId = View.generateViewId();
		// Views built on home get names as their resources, so identifier lookups for these two
		// names return the ids assigned below.
		Resources names = new HookParams.NamedResources(app.getResources(), "icon_title_container", titleId, "icon_container", iconId);
		Context home = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return names;
			}
		};
		LinearLayout shortcut = new LinearLayout(home);
		FrameLayout iconBox = new FrameLayout(home);
		iconBox.setId(iconId);
		shortcut.addView(iconBox, new LinearLayout.LayoutParams(10, 10));
		FrameLayout titleBox = new FrameLayout(home);
		titleBox.setId(titleId);
		shortcut.addView(titleBox);

		// The hook arguments are (shortcut, 0, null). False hides the title container and true
		// shows it again.
		new TitleContainerVisibilityHook(false).beforeHookedMethod(param(null, shortcut, 0, null));
		assertEquals(View.GONE, titleBox.getVisibility());
		new TitleContainerVisibilityHook(true).beforeHookedMethod(param(null, shortcut, 0, null));
		assertEquals(View.VISIBLE, titleBox.getVisibility());
		// With both flags false, the title is hidden and the icon container's top margin becomes
		// 10 dp, converted with names' metrics.
		new WorkspaceTitleVisibilityHook(false, false, 90, 60).beforeHookedMethod(param(null, shortcut, 0, null));
		assertEquals(View.GONE, titleBox.getVisibility());
		assertEquals(ViewUtils.dpToPx(names, 10), ((ViewGroup.MarginLayoutParams) iconBox.getLayoutParams()).topMargin);
		// With both flags true, the whole shortcut becomes INVISIBLE.
		new WorkspaceTitleVisibilityHook(true, true, 90, 60).beforeHookedMethod(param(null, shortcut, 0, null));
		assertEquals(View.INVISIBLE, shortcut.getVisibility());

		XC_MethodHook.MethodHookParam info = param(null, 7);
		// A fresh AppWidgetProviderInfo is set as the result, and the after hook rewrites its
		// resizeMode to RESIZE_BOTH.
		info.setResult(new AppWidgetProviderInfo());
		new AppWidgetResizeModeHook().afterHookedMethod(info);
		assertEquals(AppWidgetProviderInfo.RESIZE_BOTH, ((AppWidgetProviderInfo) info.getResult()).resizeMode);
	}

	/** Stands for the keyguard's digital clock view with the fields the hooks read. */
	public static class DigitalClock extends LinearLayout {
		/**
		 * mDate and mBatteryInfo start null and are filled by the test; BatteryInfoHook later
		 * replaces mBatteryInfoAndDateTransition.
		 */
		TextView mDate, mBatteryInfo;
		boolean mShowBatteryInfo = true;
		Runnable mBatteryInfoAndDateTransition;

		public DigitalClock(Context context) {
			super(context);
		}
	}

	@Test
	public void theKeyguardShowsTheWidgetTheNextAlarmAndTheTimePinClock() throws Throwable {
		PackageInfo systemUi = new PackageInfo();
		systemUi.packageName = "com.android.systemui";
		systemUi.applicationInfo = new ApplicationInfo();
		systemUi.applicationInfo.packageName = systemUi.packageName;
		shadowOf(app.getPackageManager()).installPackage(systemUi);
		// The systemui package is installed and given resources whose alarm icon names resolve to
		// the app's logo drawable.
		ShadowPackageManager.resources.put("com.android.systemui", new HookParams.NamedResources(app.getResources(),
				"stat_sys_alarm", R.drawable.logo, "stat_sys_alarm_darkmode", R.drawable.logo));
		// The hook only gets an object whose mContext is the app, which is the same context the
		// alarm broadcast is sent on later.
		new RegisterReceiverHook().afterHookedMethod(param(new Object() {
			Context mContext = app;
		}));
		KeyguardScreenTest.installClockWidget();
		ModKeyguardSettingsFragment screen = open(ModKeyguardSettingsFragment.class);
		screen.findPreference("pref_cat_keyguard_show_next_alarm").performClick(screen.getPreferenceScreen());
		screen.widgetPreference.setValue("software.fensario.xmiui7/software.fensario.xmiui7.ClockWidget");
		// commit() stores the widget id directly, as the int 5.
		screen.getPreferenceScreen().getSharedPreferences().edit().putInt("pref_cat_keyguard_widget_id", 5).commit();
		((ListPreference) screen.findPreference("pref_cat_keyguard_widget_gravity")).setValue("2");
		((SliderPreference) screen.findPreference("pref_cat_keyguard_widget_height")).setSliderValue(200);
		// After idle() the screen's values are in ModKeyguard: next alarm on, widget id 5 and
		// gravity 2.
		idle();
		assertTrue(ModKeyguard.showNextAlarm);
		assertEquals(5, ModKeyguard.widgetId);
		assertEquals(2, ModKeyguard.widgetGravity);

		DigitalClock clock = new DigitalClock(app);
		LinearLayout keyguard = clock, timeRow = new LinearLayout(app);
		clock.mDate = new TextView(app);
		clock.mBatteryInfo = new TextView(app);
		timeRow.addView(clock.mDate);
		timeRow.addView(clock.mBatteryInfo);
		keyguard.addView(timeRow);
		// The hook adds a container with id widgetContainerResId that holds an AppWidgetContainer.
		// Gravity value 2 gives Gravity.RIGHT and the height is 200 dp in pixels. The hook also
		// moves mDate into ModKeyguard.dateContainer inside the time row.
		new DateViewAfterHook().afterHookedMethod(param(clock));
		FrameLayout widgetBox = (FrameLayout) keyguard.findViewById(ModKeyguard.widgetContainerResId);
		View widget = widgetBox.getChildAt(0);
		assertTrue(widget instanceof AppWidgetContainer);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) widget.getLayoutParams();
		assertEquals(android.view.Gravity.RIGHT, params.gravity);
		assertEquals(ViewUtils.dpToPx(app, 200), params.height);
		assertSame(ModKeyguard.dateContainer, clock.mDate.getParent());
		assertSame(timeRow, ModKeyguard.dateContainer.getParent());

		// The formatted alarm text is stored and the alarm broadcast is sent. idle() delivers it
		// before the hook runs with the arguments (true, true).
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Mon 7:00");
		app.sendBroadcast(new Intent("android.intent.action.ALARM_CHANGED").putExtra("alarmSet", true));
		idle();
		new NextAlarmAfterHook().afterHookedMethod(param(clock, true, true));
		assertEquals("Mon 7:00", ModKeyguard.nextAlarmView.getText().toString());
		assertEquals(View.VISIBLE, ModKeyguard.nextAlarmView.getVisibility());

		// BatteryInfoHook installs ModKeyguard.transitionRunnable on the clock. The before hook
		// returns 0, hides the date container and shows the battery view.
		new BatteryInfoHook().afterHookedMethod(param(clock));
		assertSame(ModKeyguard.transitionRunnable, clock.mBatteryInfoAndDateTransition);
		XC_MethodHook.MethodHookParam battery = param(clock);
		new BatteryInfoBeforeHook().beforeHookedMethod(battery);
		assertEquals(0, battery.getResult());
		assertEquals(View.INVISIBLE, ModKeyguard.dateContainer.getVisibility());
		assertEquals(View.VISIBLE, ModKeyguard.batteryInfoView.getVisibility());

		// Turning on the time pin reaches ModKeyguard after idle(); the after hook then makes a
		// GONE mDigitalClock VISIBLE.
		screen.timePinPreference.setChecked(true);
		idle();
		assertTrue(ModKeyguard.timePin);
		FrameLayout digitalClock = new FrameLayout(app);
		digitalClock.setVisibility(View.GONE);
		Object unlockScreen = new Object() {
			View mDigitalClock = digitalClock;
		};
		new DigitalClockAfterHook().afterHookedMethod(param(unlockScreen));
		assertEquals(View.VISIBLE, digitalClock.getVisibility());
	}

	@Test
	public void theSettingsAppTakesTheToggleColumnsAndShowsTheNotificationSection() {
		ModSystemUISettingsFragment systemUi = open(ModSystemUISettingsFragment.class);
		((SliderPreference) systemUi.findPreference("pref_cat_systemui_toggles_panel_columns")).setSliderValue(5);
		// The systemui screen is closed before the volume screen opens, and savedPreferences then
		// holds both changes.
		close(systemUi);
		ModVolumeSettingsFragment volume = open(ModVolumeSettingsFragment.class);
		volume.findPreference("pref_cat_volume_unlink_notification").performClick(volume.getPreferenceScreen());
		XSharedPreferences prefs = savedPreferences();

		int gridId = View.generateViewId(), sectionId = View.generateViewId();
		// NamedResources matches on name alone, so the second key, a full resource name, only
		// matches a lookup made with that exact string.
		Resources names = new HookParams.NamedResources(app.getResources(), "dragGridView", gridId, "com.android.settings:id/notification_section", sectionId);
		Context settings = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return names;
			}
		};
		// The root overrides getResources too, so lookups made through the root view and through
		// views built on settings both use names.
		FrameLayout root = new FrameLayout(settings) {
			@Override
			public Resources getResources() {
				return names;
			}
		};
		GridView grid = new GridView(settings);
		grid.setId(gridId);
		root.addView(grid);
		View section = new View(settings);
		section.setId(sectionId);
		section.setVisibility(View.GONE);
		root.addView(section);
		// The hook arguments are (root, null). The grid takes the 5 columns saved above, and the
		// hidden section is made visible.
		new ToggleColumnsHook(prefs).afterHookedMethod(param(null, root, null));
		assertEquals(5, XposedHelpers.getIntField(grid, "mRequestedNumColumns"));
		new NotificationSectionHook(prefs).afterHookedMethod(param(null, root, null));
		assertEquals(View.VISIBLE, section.getVisibility());
	}
}
