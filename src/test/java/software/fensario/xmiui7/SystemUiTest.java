/*
 * Robolectric tests that build a status bar view tree inside a real activity, run
 * StatusBarConstructHook on it, and check the ticker, the placement of status bar views, the
 * signal clusters, the battery refresh and the dim layer. The @Before method wires a context whose
 * resources answer SystemUI names with generated ids and fixed colours and sizes. It also fills
 * ModSystemUI's static options and injects an ImageView constructor into a private static field
 * before the construct hook runs. Tests change settings through the module's settings screens or
 * by sending the apply broadcast directly. Each change is followed by idle(), so the queued
 * receiver work has run before the assertions.
 */
package software.fensario.xmiui7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static software.fensario.xmiui7.HookParams.param;
import static software.fensario.xmiui7.SettingsScreensTest.close;
import static software.fensario.xmiui7.SettingsScreensTest.idle;
import static software.fensario.xmiui7.SettingsScreensTest.open;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.preference.ListPreference;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import software.fensario.preference.SliderPreference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemUiTest {
	/**
	 * Every SystemUI view name the tests look up. HostResources gives each a fresh view id, and
	 * startSystemUi tags the view tree with those ids.
	 */
	static final String[] IDS = {"icons", "clock", "notification_icon_area", "statusbar_icon", "moreIcon", "network_speed_view",
			"statusIcons", "signal_cluster_container", "signal_cluster", "signal_cluster2", "wifi_ap_on", "wifi_combo",
			"battery_charging_icon", "battery", "battery_num"};

	/** SystemUI's resources: its ids, colours and sizes by name; the framework's animations. */
	static class HostResources extends HookParams.NamedResources {
		/**
		 * Maps the two colour names and the two size names to ids 1 to 4, which the overrides
		 * below recognise; any other id falls through to the base resources.
		 */
		HostResources(Resources base) {
			super(base, "status_bar_textColor", 1, "status_bar_textColor_darkmode", 2, "status_bar_notification_icon_size", 3,
					"status_bar_icon_padding", 4);
			for (String name : IDS) ids.put(name, View.generateViewId());
		}

		@Override
		public int getColor(int id) {
			// The normal text colour is white and the dark-mode text colour is black.
			return id == 1 ? Color.WHITE : id == 2 ? Color.BLACK : super.getColor(id);
		}

		@Override
		public int getDimensionPixelSize(int id) {
			// The icon size is 40 pixels and the icon padding 2 pixels.
			return id == 3 ? 40 : id == 4 ? 2 : super.getDimensionPixelSize(id);
		}
	}

	/** Stands for SystemUI's PhoneStatusBar with the fields and methods the hooks use. */
	public static class StatusBar {
		/**
		 * Carries the fields and methods the hooks reach on the status bar. keyguard drives
		 * isUnderKeyguard, and iconUpdates counts calls to updateNotificationIcons.
		 */
		Context mContext;
		BatteryController mBatteryController = new BatteryController();
		FrameLayout mStatusBarWindow;
		FrameLayout mSimpleStatusbar;
		boolean keyguard;
		int iconUpdates;

		public boolean areLightsOn() { return true; }
		public boolean isDeviceProvisioned() { return true; }
		public boolean isNotificationForCurrentProfiles(StatusBarNotification n) { return true; }
		public boolean isUnderKeyguard() { return keyguard; }
		public void updateNotificationIcons() { iconUpdates++; }
	}

	/** Stands for SystemUI's BatteryController. */
	public static class BatteryController {
		/**
		 * Counts updateViews calls, so a test can check that the battery was refreshed exactly
		 * once.
		 */
		int updates;

		public void updateViews() { updates++; }
	}

	/** Stands for a notification list entry. */
	public static class Entry {
		/**
		 * Holds the notification that the ticker hooks read from the entry argument.
		 */
		StatusBarNotification notification;

		Entry(StatusBarNotification notification) {
			this.notification = notification;
		}
	}

	StatusBar bar;
	HostResources res;
	RelativeLayout root;

	View view(String name) {
		// Looks up the generated id from the window's root view, so a view is found wherever the
		// hooks have moved it.
		return root.getRootView().findViewById(res.ids.get(name));
	}

	static <T extends View> T add(ViewGroup parent, T child, int id) {
		child.setId(id);
		// Wrap-content layout params (-2), so each view sizes to its own content.
		parent.addView(child, new LinearLayout.LayoutParams(-2, -2));
		return child;
	}

	/**
	 * An ImageView holding an empty square bitmap, which gives the icon a real intrinsic size for
	 * the size multipliers to scale: 24 pixels become 36 at 150.
	 */
	static ImageView icon(Context context, int size) {
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
		return icon;
	}

	/**
	 * Runs before every test and rebuilds the whole tree, so views moved by one test do not leak
	 * into the next.
	 */
	@Before
	public void startSystemUi() throws Throwable {
		Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
		res = new HostResources(host.getResources());
		// Every view built from this context, and every hook that reads bar.mContext, resolves
		// names and values through HostResources.
		Context context = new ContextWrapper(host) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
		// animatedImageCtor is private and static, so reflection sets it to ImageView's Context
		// constructor; the views the hook creates through it are plain ImageViews.
		Field ctor = ModSystemUI.class.getDeclaredField("animatedImageCtor");
		ctor.setAccessible(true);
		ctor.set(null, ImageView.class.getConstructor(Context.class));

		bar = new StatusBar();
		bar.mContext = context;
		bar.mStatusBarWindow = new FrameLayout(context);
		bar.mSimpleStatusbar = new FrameLayout(context);
		bar.mStatusBarWindow.addView(bar.mSimpleStatusbar);
		// The tree runs from the window to the simple status bar to the "icons" root. That root
		// holds the clock, the notification area and an icon area with the battery views, the more
		// icon, the network speed, the status icons and a signal container with two clusters.
		root = new RelativeLayout(context);
		root.setId(res.ids.get("icons"));
		bar.mSimpleStatusbar.addView(root);
		add(root, new TextView(context), res.ids.get("clock")).setText("12:00");
		add(root, new LinearLayout(context), res.ids.get("notification_icon_area"));
		LinearLayout area = add(root, new LinearLayout(context), res.ids.get("statusbar_icon"));
		for (String name : new String[]{"battery_charging_icon", "battery", "moreIcon"})
			add(area, icon(context, 24), res.ids.get(name));
		add(area, new TextView(context), res.ids.get("battery_num")).setText("80");
		add(area, new TextView(context), res.ids.get("network_speed_view"));
		add(area, new LinearLayout(context), res.ids.get("statusIcons"));
		LinearLayout signal = add(area, new LinearLayout(context), res.ids.get("signal_cluster_container"));
		LinearLayout cluster = add(signal, new LinearLayout(context), res.ids.get("signal_cluster"));
		add(cluster, icon(context, 24), res.ids.get("wifi_ap_on"));
		add(cluster, icon(context, 24), res.ids.get("wifi_combo"));
		add(signal, new LinearLayout(context), res.ids.get("signal_cluster2"));
		// A size of 720 by 64 gives the bar a fixed area to lay out in.
		host.setContentView(bar.mStatusBarWindow, new ViewGroup.LayoutParams(720, 64));

		// The clock and notification icons start at position 0; the battery, signal cluster,
		// status icons and network speed start at position 2. Multipliers of 100 leave sizes
		// unscaled, as the 150 case later shows.
		ModSystemUI.tickerEnabled = true;
		ModSystemUI.tickersOnKeyguard = false;
		ModSystemUI.clockPosition = 0;
		ModSystemUI.batteryPosition = ModSystemUI.signalClusterPosition = ModSystemUI.statusIconsPosition = ModSystemUI.networkSpeedPosition = 2;
		ModSystemUI.notificationIconsPosition = 0;
		ModSystemUI.signalClusterDimensMult = ModSystemUI.statusIconsDimensMult = ModSystemUI.notificationIconsDimensMult = 100;
		ModSystemUI.batteryTextPosition = 2;
		ModSystemUI.tickerSegmentDelay = 3000;
		ModSystemUI.dimLayerEnabled = false;
		// The construct hook builds its containers and the ticker from this tree; idle lets posted
		// work finish before a test starts.
		new StatusBarConstructHook().afterHookedMethod(param(bar));
		idle();
	}

	ViewGroup container(int index) {
		RelativeLayout statusBarRoot = (RelativeLayout) view("icons");
		// The construct hook leaves its three containers as the last three children of root, so
		// index 0 to 2 counts back from the end. The assertions show that position 0 lands in
		// container 0, position 2 in container 1 and position 1 in container 2.
		return (ViewGroup) statusBarRoot.getChildAt(statusBarRoot.getChildCount() - 3 + index);
	}

	/**
	 * Builds a notification from this package with the given id; two notifications with the same
	 * id count as the same one in the ticker queue.
	 */
	static StatusBarNotification notification(int id, String title, String text) {
		Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "ticker")
				.setSmallIcon(R.drawable.logo).setContentTitle(title).setContentText(text).build();
		return new StatusBarNotification("software.fensario.xmiui7", "software.fensario.xmiui7", id, null, Process.myUid(), Process.myPid(), 0, n, UserHandle.CURRENT, 0);
	}

	static String shownLine() {
		// The ticker switcher holds two text views, and joining them with a bar shows both in one
		// string.
		return ((TextView) ModSystemUI.textSwitcher.getChildAt(0)).getText() + "|" + ((TextView) ModSystemUI.textSwitcher.getChildAt(1)).getText();
	}

	/**
	 * Clicking ticker_start on the main screen swaps the icons for the ticker, and either
	 * ticker_done or ticker_halt swaps them back.
	 */
	@Test
	public void theTickerShowsPagesAndReturnsToTheIcons() throws Throwable {
		MainActivity main = open(MainActivity.class);
		SettingsScreensTest.click(main, "ticker_start");
		assertEquals(View.VISIBLE, ModSystemUI.tickerContainer.getVisibility());
		assertEquals(View.GONE, ModSystemUI.iconContainer.getVisibility());
		SettingsScreensTest.click(main, "ticker_done");
		assertEquals(View.VISIBLE, ModSystemUI.iconContainer.getVisibility());
		assertEquals(View.GONE, ModSystemUI.tickerContainer.getVisibility());
		SettingsScreensTest.click(main, "ticker_start");
		SettingsScreensTest.click(main, "ticker_halt");
		assertEquals(View.VISIBLE, ModSystemUI.iconContainer.getVisibility());
		assertEquals(View.GONE, ModSystemUI.tickerContainer.getVisibility());
		close(main);

		// The long text cannot fit on one page. The first page is therefore a shorter prefix of
		// "Mail: " plus the text. After the 3000 ms segment delay, the next page is a tail of the
		// text that does not appear in the first page.
		String longText = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen seventeen eighteen nineteen twenty";
		new NotificationAddTickerHook().afterHookedMethod(param(null, new Entry(notification(1, "Mail", longText))));
		assertEquals(View.VISIBLE, ModSystemUI.tickerContainer.getVisibility());
		String first = shownLine().replace("|", "");
		assertTrue(first, ("Mail: " + longText).startsWith(first) && first.length() < longText.length());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		String second = shownLine().replace("|", "");
		assertTrue(second, longText.endsWith(second) && !first.contains(second));

		// A newer notification with the same id takes the queued one's place.
		new NotificationUpdateTickerHook().afterHookedMethod(param(null, 0, new Entry(notification(2, "Chat", "hi"))));
		// The "bye" update replaces the queued "hi" entry behind the long Mail notification still
		// at the head, so the queue holds 2 entries.
		new NotificationUpdateTickerHook().afterHookedMethod(param(null, 0, new Entry(notification(2, "Chat", "bye"))));
		assertEquals(2, ModSystemUI.ticker.tickerQueue.size());
		assertEquals("Chat: bye", ModSystemUI.ticker.tickerQueue.get(1).text.toString());
		// Each pass advances one segment delay. The limit of 20 passes bounds the loop, so a stuck
		// queue fails the next assertion instead of hanging.
		for (int i = 0; i < 20 && ModSystemUI.ticker.tickerQueue.size() > 0; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(View.GONE, ModSystemUI.tickerContainer.getVisibility());

		// On the keyguard with tickersOnKeyguard off, the notification is dropped. Turning the
		// option on through the settings screen lets the same notification queue.
		bar.keyguard = true;
		new NotificationAddTickerHook().afterHookedMethod(param(null, new Entry(notification(3, "Mail", "on keyguard"))));
		assertEquals(0, ModSystemUI.ticker.tickerQueue.size());
		ModSystemUISettingsFragment screen = open(ModSystemUISettingsFragment.class);
		screen.findPreference("pref_cat_systemui_statusbar_notification_tickers_on_keyguard").performClick(screen.getPreferenceScreen());
		idle();
		assertTrue(ModSystemUI.tickersOnKeyguard);
		new NotificationAddTickerHook().afterHookedMethod(param(null, new Entry(notification(3, "Mail", "on keyguard"))));
		assertEquals(1, ModSystemUI.ticker.tickerQueue.size());
	}

	@Test
	public void statusBarViewsGoWhereThePositionsSayAndMoveOnEachBroadcast() throws Throwable {
		assertSame(container(0), view("clock").getParent());
		assertSame(container(0), view("notification_icon_area").getParent());
		assertSame(container(1), view("signal_cluster_container").getParent());
		assertSame(container(1), view("network_speed_view").getParent());

		ModSystemUISettingsFragment screen = open(ModSystemUISettingsFragment.class);
		((ListPreference) screen.findPreference("pref_cat_systemui_statusbar_clock_pos")).setValue("1");
		((ListPreference) screen.findPreference("pref_cat_systemui_statusbar_notification_icons_pos")).setValue("2");
		((ListPreference) screen.findPreference("pref_cat_systemui_statusbar_signal_cluster_pos")).setValue("0");
		((ListPreference) screen.findPreference("pref_cat_systemui_statusbar_signal_cluster_show")).setValue("2");
		((SliderPreference) screen.findPreference("pref_cat_systemui_statusbar_signal_cluster_dimens_mult")).setSliderValue(150);
		// Setting list and slider values on the open screen is enough to send the change, and idle
		// lets it reach the hook before the checks.
		idle();
		assertSame(container(2), view("clock").getParent());
		assertSame(container(1), view("notification_icon_area").getParent());
		assertSame(container(0), view("signal_cluster_container").getParent());
		assertEquals(View.GONE, view("signal_cluster").getVisibility());
		assertEquals(View.VISIBLE, view("signal_cluster2").getVisibility());
		// The signal cluster multiplier of 150 scales the 24-pixel wifi icon to 36.
		assertEquals(36, view("wifi_ap_on").getLayoutParams().width);

		// The battery number is laid over the battery icon when its position is 1.
		((ListPreference) screen.findPreference("pref_cat_systemui_statusbar_battery_text_pos")).setValue("1");
		idle();
		TextView number = (TextView) view("battery_num");
		ImageView battery = (ImageView) view("battery");
		// The label hook reads these three lists by field name: the battery icon and its number,
		// with no charging icons.
		Object controller = new Object() {
			ArrayList<ImageView> mChargingIconViews = new ArrayList<>();
			ArrayList<ImageView> mIconViews = new ArrayList<>(Arrays.asList(battery));
			ArrayList<TextView> mLabelViews = new ArrayList<>(Arrays.asList(number));
		};
		// A battery multiplier of 200 makes the 24-pixel icon and the number 48 wide. At text
		// position 1, a left margin of -48 pulls the number back over the icon.
		ModSystemUI.batteryDimensMult = 200;
		new IconLabelUpdateHook().afterHookedMethod(param(controller));
		assertEquals(48, battery.getLayoutParams().width);
		assertEquals(48, number.getLayoutParams().width);
		assertEquals(-48, ((ViewGroup.MarginLayoutParams) number.getLayoutParams()).leftMargin);
	}

	@Test
	public void signalShownKeepsTheChosenSimWhenSystemUiShowsBoth() throws Throwable {
		// For show values 1 and 2, the hook rewrites setVisible(true) on each cluster. The test
		// applies the rewritten argument to the view by hand, because the hooked method itself is
		// not called. Only the chosen cluster stays visible.
		for (int show = 1; show <= 2; show++) {
			bar.mContext.sendBroadcast(new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY").putExtra("signal_cluster_show", show));
			idle();
			for (String name : new String[]{"signal_cluster", "signal_cluster2"}) {
				XC_MethodHook.MethodHookParam setVisible = param(view(name), true);
				new ArgFalseHook().beforeHookedMethod(setVisible);
				view(name).setVisibility((Boolean) setVisible.args[0] ? View.VISIBLE : View.GONE);
			}
			assertEquals(show == 1 ? View.VISIBLE : View.GONE, view("signal_cluster").getVisibility());
			assertEquals(show == 2 ? View.VISIBLE : View.GONE, view("signal_cluster2").getVisibility());
		}
	}

	@Test
	public void aBatterySizeChangeAfterThePanelUpdateRefreshesTheBattery() throws Throwable {
		// NotificationPanelHook runs first, with an object holding mAppNotificationPanel. After
		// that, a battery size broadcast of 150 must store the multiplier and call updateViews
		// exactly once.
		new NotificationPanelHook().afterHookedMethod(param(new Object() {
			Object mAppNotificationPanel = new Object();
		}));
		int updates = bar.mBatteryController.updates;
		bar.mContext.sendBroadcast(new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY").putExtra("battery_dimens_mult", 150));
		idle();
		assertEquals(150, ModSystemUI.batteryDimensMult);
		assertEquals(updates + 1, bar.mBatteryController.updates);
	}

	/**
	 * A power of 128 becomes the alpha byte 0x80 in front of the colour 0x123456, giving
	 * 0x80123456. The layer view attaches when the option is enabled and detaches when it is
	 * clicked off again.
	 */
	@Test
	public void theDimLayerTakesItsPowerAndColourFromTheScreenSettings() {
		ModScreenSettingsFragment screen = open(ModScreenSettingsFragment.class);
		((SliderPreference) screen.findPreference("pref_cat_systemui_dim_layer_power")).setSliderValue(128);
		((SliderPreference) screen.findPreference("pref_cat_systemui_dim_layer_color")).setSliderValue(0x123456);
		screen.findPreference("pref_cat_systemui_dim_layer_enable").performClick(screen.getPreferenceScreen());
		idle();
		assertTrue(ModSystemUI.dimLayerEnabled);
		assertEquals(0x80123456, ((ColorDrawable) ModSystemUI.dimLayerView.getBackground()).getColor());
		assertTrue(ModSystemUI.dimLayerView.isAttachedToWindow());
		screen.findPreference("pref_cat_systemui_dim_layer_enable").performClick(screen.getPreferenceScreen());
		idle();
		assertFalse(ModSystemUI.dimLayerView.isAttachedToWindow());
	}
}
