/*
 * Robolectric tests that drive single Xposed hooks for the status bar, notification shade, toggles
 * panel and recents. Each test calls a hook's before or after method directly on small test
 * classes whose field and method names match what the hook reads. It first sets the static
 * ModSystemUI options it depends on. It then builds a MethodHookParam with HookParams.param,
 * passing the hooked object first and the call's arguments after it. Finally it checks the views,
 * fields, arguments or results the hook left behind. The options are static, so a value set in one
 * test stays for the next unless it is assigned again.
 */
package software.fensario.xmiui7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static software.fensario.xmiui7.HookParams.param;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SystemUiHooksTest {
	/**
	 * One application context, shared by every view the tests create.
	 */
	static final Context CONTEXT = RuntimeEnvironment.getApplication();

	/**
	 * Builds a view whose drawable is a 4x4 bitmap filled with a single colour, so the hook's
	 * colour check sees a uniform image.
	 */
	static ImageView icon(int color) {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ImageView view = new ImageView(CONTEXT);
		view.setImageDrawable(new BitmapDrawable(CONTEXT.getResources(), bitmap));
		return view;
	}

	/**
	 * Reports dark mode and holds the icon row that the tint hook walks; the hook reaches both
	 * only by their names.
	 */
	public static class DarkModeBar {
		LinearLayout mNotificationIcons = new LinearLayout(CONTEXT);

		public boolean isDarkMode() {
			return true;
		}
	}

	/**
	 * With dark mode on, the tint must become the dark-mode text colour, black here. The gray icon
	 * gets a colour filter and the red one is left untouched. The last two checks show the colour
	 * test: 0x80404040 has equal red, green and blue and counts as monochrome, while 0x80404041
	 * differs by one in blue and counts as coloured.
	 */
	@Test
	public void monochromeIconsTakeTheTintAndColouredOnesKeepTheirColours() throws Throwable {
		ModSystemUI.fixNotificationIcons = true;
		ModSystemUI.tickerEnabled = false;
		ModSystemUI.textColor = Color.WHITE;
		ModSystemUI.darkModeTextColor = Color.BLACK;
		DarkModeBar bar = new DarkModeBar();
		ImageView gray = icon(Color.GRAY), red = icon(Color.RED);
		bar.mNotificationIcons.addView(gray);
		bar.mNotificationIcons.addView(red);
		new NotificationIconTintHook().beforeHookedMethod(param(bar));
		assertEquals(Color.BLACK, ModSystemUI.tintColor);
		assertNotNull(gray.getColorFilter());
		assertNull(red.getColorFilter());
		assertFalse(ViewUtils.isColored(icon(0x80404040).getDrawable()));
		assertTrue(ViewUtils.isColored(icon(0x80404041).getDrawable()));
	}

	/**
	 * The icons are measured with zero specs first, so the hook starts from a real measurement.
	 * From the size of 40 and the padding of 2, the hook allots 44 pixels per icon. With the cap
	 * at 3 the width is 132; with the cap off all 5 icons count, giving 220.
	 */
	@Test
	public void notificationIconsAreCappedToTheMaximumCount() throws Throwable {
		LinearLayout icons = new LinearLayout(CONTEXT);
		for (int i = 0; i < 5; i++) icons.addView(new ImageView(CONTEXT));
		icons.measure(0, 0);
		ModSystemUI.iconSize = 40;
		ModSystemUI.notificationIconsDimensMult = 100;
		ModSystemUI.iconPadding = 2;
		ModSystemUI.maxNotificationIconsEnabled = true;
		ModSystemUI.maxNotificationIcons = 3;
		new NotificationIconsWidthHook().afterHookedMethod(param(icons, 0, 0));
		assertEquals(44 * 3, icons.getMeasuredWidth());
		ModSystemUI.maxNotificationIconsEnabled = false;
		new NotificationIconsWidthHook().afterHookedMethod(param(icons, 0, 0));
		assertEquals(44 * 5, icons.getMeasuredWidth());
	}

	/** Stands for SystemUI's NetworkSpeedView. */
	public static class NetworkSpeedView extends TextView {
		/**
		 * Each instance adds itself in its constructor and nothing clears the list, so it keeps
		 * growing across tests.
		 */
		static ArrayList<TextView> sViewList = new ArrayList<>();
		boolean mIsFirst = true, mDisabled, mIsNetworkConnected = true, mIsRequestHideByKeyguard;
		int mNetworkUpdateInterval;
		/**
		 * A value of -1 means setVisibilityToViewList has not run yet, so a later VISIBLE or GONE
		 * proves that the hook made the call.
		 */
		int visibility = -1;
		Runnable mNetworkSpeedRunnable = () -> { };

		public NetworkSpeedView() {
			super(CONTEXT);
			sViewList.add(this);
		}

		public void setVisibilityToViewList(Integer visibility) {
			this.visibility = visibility;
		}
	}

	/**
	 * Without the omni format, the hook copies the 2000 ms interval into the view and the style
	 * hook sets 12 sp text. With omni on, the update returns early after writing its own text: an
	 * upload line and a download line, each ending in an arrow, with the text halved to 6 sp. Once
	 * the network is marked disconnected, the list visibility becomes GONE.
	 */
	@Test
	public void networkSpeedFollowsItsIntervalAndShowsBothDirections() throws Throwable {
		NetworkSpeedView speed = new NetworkSpeedView();
		ModSystemUI.omniNetworkSpeed = false;
		ModSystemUI.networkSpeedUpdateInterval = 2000;
		ModSystemUI.networkSpeedTextSize = 12;
		new NetworkSpeedHook(NetworkSpeedView.class).beforeHookedMethod(param(speed));
		assertEquals(2000, speed.mNetworkUpdateInterval);
		new TextStyleHook().afterHookedMethod(param(speed));
		// Dividing the pixel text size by scaledDensity turns it back into sp for the comparison.
		assertEquals(12, speed.getTextSize() / CONTEXT.getResources().getDisplayMetrics().scaledDensity, 0.01);

		ModSystemUI.omniNetworkSpeed = true;
		XC_MethodHook.MethodHookParam update = param(speed);
		new NetworkSpeedHook(NetworkSpeedView.class).beforeHookedMethod(update);
		assertTrue(update.returnEarly);
		assertEquals(View.VISIBLE, speed.visibility);
		assertTrue(speed.getText().toString(), speed.getText().toString().matches(".* B/s [▲△]\n.* B/s [▼▽]"));
		new TextStyleHook().afterHookedMethod(param(speed));
		assertEquals(6, speed.getTextSize() / CONTEXT.getResources().getDisplayMetrics().scaledDensity, 0.01);
		speed.mIsNetworkConnected = false;
		new NetworkSpeedHook(NetworkSpeedView.class).beforeHookedMethod(param(speed));
		assertEquals(View.GONE, speed.visibility);
	}

	/**
	 * isUnderKeyguard answers from a flag the test sets. This class serves the clock test and also
	 * serves as ModSystemUI.statusBar in the expand test.
	 */
	public static class Service {
		boolean keyguard;

		public boolean isUnderKeyguard() {
			return keyguard;
		}
	}

	public static class SimpleStatusBar {
		Service mService = new Service();
		boolean mClockShow;
		View mStatusClock = new View(CONTEXT);
	}

	/**
	 * When hiding is allowed, the hook lets the original refresh run. When hiding is not allowed,
	 * the clock goes GONE on the keyguard. Off the keyguard, the hook sets mClockShow and makes
	 * the clock VISIBLE itself.
	 */
	@Test
	public void theClockHidesOnlyOnTheKeyguardWhenHidingIsNotAllowed() throws Throwable {
		SimpleStatusBar bar = new SimpleStatusBar();
		ModSystemUI.allowHideClock = true;
		XC_MethodHook.MethodHookParam refresh = param(bar);
		new StatusClockHook().beforeHookedMethod(refresh);
		assertFalse(refresh.returnEarly);
		ModSystemUI.allowHideClock = false;
		bar.mService.keyguard = true;
		new StatusClockHook().beforeHookedMethod(param(bar));
		assertEquals(View.GONE, bar.mStatusClock.getVisibility());
		bar.mService.keyguard = false;
		new StatusClockHook().beforeHookedMethod(param(bar));
		assertTrue(bar.mClockShow);
		assertEquals(View.VISIBLE, bar.mStatusClock.getVisibility());
	}

	/**
	 * An entry that is always expandable and records the last value passed to setUserExpanded.
	 */
	public static class NotificationEntry {
		View row = new FrameLayout(CONTEXT);
		boolean userExpanded;

		public boolean expandable() { return true; }
		public boolean userExpanded() { return userExpanded; }
		public void setUserExpanded(Boolean expanded) { userExpanded = expanded; }
	}

	/**
	 * Records the view passed to onClick, so the test can see which view the hook expanded.
	 */
	public static class ExpandHelper {
		View clicked;

		public void onClick(View row) { clicked = row; }
	}

	/**
	 * The click lands on a child view inside the row, so the hook must find the entry whose row
	 * holds that child. The hook turns the false result into true and hands the row, not the
	 * child, to the panel's ExpandHelper. It also marks the entry as user expanded.
	 */
	@Test
	public void aClickExpandsTheNotificationRow() throws Throwable {
		NotificationEntry entry = new NotificationEntry();
		View content = new View(CONTEXT);
		((FrameLayout) entry.row).addView(content);
		// Nested anonymous objects give the hook the field path mNotificationData.mEntries, which
		// it can reach only by field name.
		Object baseStatusBar = new Object() {
			Object mNotificationData = new Object() {
				ArrayList<Object> mEntries = new ArrayList<>(Arrays.asList(entry));
			};
		};
		ExpandHelper helper = new ExpandHelper();
		ModSystemUI.appNotificationPanel = new Object() {
			ExpandHelper mExpandHelper = helper;
		};
		ModSystemUI.statusBar = new Service();
		ModSystemUI.expandNotificationsByClick = true;
		XC_MethodHook.MethodHookParam click = param(baseStatusBar, content);
		click.setResult(false);
		new NotificationExpandHook().afterHookedMethod(click);
		assertEquals(true, click.getResult());
		assertSame(entry.row, helper.clicked);
		assertTrue(entry.userExpanded);
	}

	/**
	 * With 4 columns and 4 rows, the column argument goes from 3 to 4 and the bottom padding of 40
	 * scales to 30, that is 40 * 3 / 4. The weight hook rewrites the column argument before the
	 * call and afterwards scales the toggle's weight of 100 to 75 by the same ratio. With 5
	 * columns and 2 rows, the two size arguments of 100 become 60 and 140.
	 */
	@Test
	public void theTogglesGridTakesTheColumnsAndRows() throws Throwable {
		ModSystemUI.togglesPanelColumns = 4;
		ModSystemUI.togglesPanelRows = 4;
		LinearLayout panel = new LinearLayout(CONTEXT);
		panel.setPadding(0, 0, 0, 40);
		// The hooked object is null, so the arguments are the list, the panel, the column count
		// and two sizes; args[2] is the column count.
		XC_MethodHook.MethodHookParam inflate = param(null, new ArrayList<>(), panel, 3, 100, 100);
		new PaddingAdjustHook().beforeHookedMethod(inflate);
		assertEquals(4, inflate.args[2]);
		assertEquals(30, panel.getPaddingBottom());

		LinearLayout row = new LinearLayout(CONTEXT);
		View toggle = new View(CONTEXT);
		row.addView(toggle, new LinearLayout.LayoutParams(0, -1, 100f));
		panel.addView(row);
		ChildWeightHook weights = new ChildWeightHook();
		XC_MethodHook.MethodHookParam columns = param(null, new ArrayList<>(), panel, 3, 100);
		weights.beforeHookedMethod(columns);
		assertEquals(4, columns.args[2]);
		weights.afterHookedMethod(columns);
		assertEquals(75f, ((LinearLayout.LayoutParams) toggle.getLayoutParams()).weight, 0.01f);

		// Only the field named mToggleRowPort matters. The hook sets it to the configured row
		// count, which the test reads back through XposedHelpers.
		Object toggles = new Object() {
			int mToggleRowPort = 3;
		};
		new ToggleRowPortHook().beforeHookedMethod(param(toggles));
		assertEquals(4, de.robv.android.xposed.XposedHelpers.getIntField(toggles, "mToggleRowPort"));

		ModSystemUI.togglesPanelColumns = 5;
		ModSystemUI.togglesPanelRows = 2;
		LinearLayout wide = new LinearLayout(CONTEXT);
		wide.setPadding(0, 0, 0, 40);
		XC_MethodHook.MethodHookParam wideInflate = param(null, new ArrayList<>(), wide, 3, 100, 100);
		new PaddingAdjustHook().beforeHookedMethod(wideInflate);
		assertEquals(60, wideInflate.args[3]);
		assertEquals(140, wideInflate.args[4]);
	}

	/** Stands for the recents ScreenView. */
	public static class ScreenView extends FrameLayout {
		/**
		 * The scroll position the transform hook reads; it is left at 0 here.
		 */
		float mScrollX;
		/**
		 * Backs getScreenCount and getScreen, so the entry animation can iterate over the task
		 * screens.
		 */
		ArrayList<View> screens = new ArrayList<>();

		public ScreenView() {
			super(CONTEXT);
		}

		public int getScreenCount() { return screens.size(); }
		public View getScreen(Integer index) { return screens.get(index); }
	}

	/**
	 * Keeps the flag passed to setIsShowLockUnlockTips, so the test sees the tips hidden during
	 * the animation and restored after it.
	 */
	public static class TaskScreen extends View {
		boolean tips = true;

		public TaskScreen() {
			super(CONTEXT);
		}

		public void setIsShowLockUnlockTips(Boolean show) { tips = show; }
	}

	/**
	 * The screen is measured 300 wide and the task 100 wide, giving the transform widths to work
	 * from. The hook sets the result to 0, turns the task by the 30 degree angle and fades it to
	 * 0.2. The entry animation then starts the task below its place with its tips hidden. After
	 * two seconds of main-looper time the task is back at 0, shows its tips and is fully opaque.
	 */
	@Test
	public void recentsTurnAsACoverflowAndSlideIn() throws Throwable {
		ModSystemUI.recentsAnimationEnabled = true;
		ModSystemUI.recentsAnimationAngle = 30;
		ScreenView screens = new ScreenView();
		TaskScreen task = new TaskScreen();
		screens.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
		task.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), 0);
		XC_MethodHook.MethodHookParam transform = param(screens, task);
		new CoverflowTransformHook().beforeHookedMethod(transform);
		assertEquals(0, transform.getResult());
		assertEquals(30f, task.getRotationY(), 0.01f);
		assertEquals(0.2f, task.getAlpha(), 0.01f);

		screens.screens.add(task);
		new ScreenEntryAnimationHook().beforeHookedMethod(param(screens));
		assertFalse(task.tips);
		assertTrue(task.getTranslationY() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0f, task.getTranslationY(), 0.01f);
		assertTrue(task.tips);
		assertEquals(1f, task.getAlpha(), 0.01f);
	}
}
