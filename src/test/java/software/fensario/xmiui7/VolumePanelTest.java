/*
 * Robolectric tests that drive the volume-panel hooks against a fake SystemUI VolumePanel and
 * check the pages they build, paging, swipe volume changes, the timeout, muting, panel width and
 * the volume settings screen. Each test gets a fresh panel and MiuiResources from startPanel,
 * which also runs VolumePanelInitHook and resets the shared static VolumeMod switches. The panel's
 * context returns MiuiResources and an inflater that builds one view per NAMES entry, so the hooks
 * find every id they look up. Tests call the hook classes directly through HookParams.param and
 * then read the results from VolumeMod's static fields and the panel's recording lists.
 */
package software.fensario.xmiui7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static software.fensario.xmiui7.HookParams.param;
import static software.fensario.xmiui7.SettingsScreensTest.idle;
import static software.fensario.xmiui7.SettingsScreensTest.open;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.MultiSelectListPreference;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import miui.widget.CircleProgressView;
import software.fensario.preference.SliderPreference;

@RunWith(RobolectricTestRunner.class)
public class VolumePanelTest {
	/**
	 * Every resource name in this list gets an id in MiuiResources, and the fake inflater builds
	 * one child per entry: the name's ending decides whether it becomes a progress view, a text
	 * view or an image view.
	 */
	static final String[] NAMES = {"id/volume_icon", "id/volume_type", "id/volume_divider", "id/volume_headset", "id/volume_progress"};

	/** The MIUI framework's volume layout and drawables, found by name. */
	static class MiuiResources extends HookParams.NamedResources {
		MiuiResources(Resources base) {
			super(base, "android.miui:layout/volume_adjust", 0x7e000001, "android.miui:drawable/ic_audio_bg", R.drawable.logo,
					"android.miui:drawable/ic_audio_progress", R.drawable.logo);
			// Each view id is a new View.generateViewId value, so ids differ between MiuiResources
			// instances; the inflater reads res.ids from the same instance, which keeps the two in
			// step.
			for (String name : NAMES) ids.put("android.miui:" + name, View.generateViewId());
		}
	}

	/** Stands for SystemUI's VolumePanel, a Handler with the fields and methods the hooks use. */
	public static class VolumePanel extends Handler {
		Context mContext;
		AudioManager mAudioManager;
		/**
		 * The constructor fills stream keys 0 to 6, each with a plain placeholder object.
		 */
		HashMap<Integer, Object> STREAMS = new HashMap<>();
		View mView, mVolumeIcon, mVolumeType, mVolumeHeadSet, mVolumeDivider, mVolumeProgress;
		Object mActiveStreamIndex, mActiveStreamMax;
		int mActiveStreamType = AudioManager.STREAM_MUSIC;
		int mShowedVolume;
		boolean mVoiceCapable = true;
		Object mSilentAnimator;
		/**
		 * updateMajorProgress adds the current mActiveStreamMax here, once per call and in call
		 * order, so the first test can read the max used for each page.
		 */
		List<Integer> progressUpdates = new ArrayList<>();
		/**
		 * Holds the what code of each message the main looper delivers to this handler, in
		 * delivery order.
		 */
		List<Integer> handled = new ArrayList<>();
		int timeoutResets;

		VolumePanel() {
			// Messages run on the main looper, so they are delivered only when a test idles
			// Robolectric's main looper.
			super(Looper.getMainLooper());
			for (int stream = 0; stream < 7; stream++) STREAMS.put(stream, new Object());
		}

		/**
		 * The volume readers pass through to the Robolectric AudioManager, so setStreamVolume
		 * calls in the tests show up here; isMuted always answers false.
		 */
		public Integer getStreamVolume(Integer stream) { return mAudioManager.getStreamVolume(stream); }
		public Integer getStreamMaxVolume(Integer stream) { return mAudioManager.getStreamMaxVolume(stream); }
		public Boolean isMuted(Integer stream) { return false; }
		public void updateMajorProgress() { progressUpdates.add((Integer) mActiveStreamMax); }
		public void prepareAnimators() { }
		public void resetTimeout() { timeoutResets++; }

		@Override
		public void handleMessage(Message msg) {
			handled.add(msg.what);
		}
	}

	VolumePanel panel;
	MiuiResources res;

	@Before
	public void startPanel() {
		Context app = RuntimeEnvironment.getApplication();
		res = new MiuiResources(app.getResources());
		panel = new VolumePanel();
		panel.mAudioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The panel's context returns MiuiResources, so resource and id lookups made through it
		// resolve the MIUI names registered above.
		panel.mContext = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}

			@Override
			public Object getSystemService(String name) {
				// Only the layout inflater is replaced; every other service comes from the
				// application context.
				if (!name.equals(LAYOUT_INFLATER_SERVICE)) return super.getSystemService(name);
				return new LayoutInflater(this) {
					@Override
					public LayoutInflater cloneInContext(Context context) { return this; }

					@Override
					public View inflate(int resource, ViewGroup root) {
						FrameLayout page = new FrameLayout(getContext());
						for (String name : NAMES) {
							View child = name.endsWith("progress") ? new CircleProgressView(getContext(), null)
									: name.endsWith("type") ? new TextView(getContext()) : new ImageView(getContext());
							child.setId(res.ids.get("android.miui:" + name));
							page.addView(child, new FrameLayout.LayoutParams(200, 200));
						}
						return page;
					}
				};
			}
		};
		// The init hook runs before the VolumeMod switches are set. The switches are static and
		// shared between tests, so setting them here gives every test the same start: the ringer,
		// media, call and notification panels on, and the alarm and bluetooth panels off.
		new VolumePanelInitHook().afterHookedMethod(param(panel));
		VolumeMod.useVolumePanels = true;
		VolumeMod.unlinkNotificationVolume = false;
		VolumeMod.ringerPanel = VolumeMod.mediaPanel = VolumeMod.callPanel = true;
		VolumeMod.notificationPanel = true;
		VolumeMod.alarmPanel = VolumeMod.bluetoothPanel = false;
	}

	/**
	 * The panel is measured and laid out at exactly 600 by 300, so the touch coordinates used in
	 * the tests fall at known points.
	 */
	View buildPanel() {
		new CreatePanelReplacement().replaceHookedMethod(param(panel));
		panel.mView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		panel.mView.layout(0, 0, 600, 300);
		return panel.mView;
	}

	/**
	 * The down time and the event time are the same instant, and metaState is 0.
	 */
	static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void onePagePerEnabledStreamAndTheActiveStreamIsSelected() {
		buildPanel();
		// With notificationPanel on and unlinkNotificationVolume off, only ring, music and call
		// get pages, in that order.
		assertEquals(Arrays.asList(AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC, AudioManager.STREAM_VOICE_CALL),
				new ArrayList<>(VolumeMod.positionStreams.values()));
		// A stream's page is the child one index after its position: ring, at position 0, is child
		// 1, and call, at position 2, is child 3.
		LinearLayout pages = (LinearLayout) VolumeMod.panelLayout.getChildAt(0);
		assertSame(VolumeMod.streamViews.get(AudioManager.STREAM_RING), pages.getChildAt(1));
		assertSame(VolumeMod.streamViews.get(AudioManager.STREAM_VOICE_CALL), pages.getChildAt(3));
		// Call volume is shown one step up.
		int callMax = panel.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		// progressUpdates follows page order, so entry 2 belongs to the call page.
		assertEquals(callMax + 1, (int) panel.progressUpdates.get(2));
		// mActiveStreamType defaults to STREAM_MUSIC, so item 1 is selected and its progress view
		// becomes mVolumeProgress.
		assertEquals(1, VolumeMod.panelLayout.getActiveItem());
		assertEquals(AudioManager.STREAM_MUSIC, VolumeMod.shownStream);
		assertSame(((View) VolumeMod.streamViews.get(AudioManager.STREAM_MUSIC)).findViewById(res.ids.get("android.miui:id/volume_progress")), panel.mVolumeProgress);

		// Rebuilding with ring active selects item 0 instead.
		panel.mActiveStreamType = AudioManager.STREAM_RING;
		new CreatePanelReplacement().replaceHookedMethod(param(panel));
		assertEquals(0, VolumeMod.panelLayout.getActiveItem());
		assertEquals(AudioManager.STREAM_RING, VolumeMod.shownStream);
	}

	@Test
	public void pagingSelectsTheStreamAndAVerticalSwipeChangesItsVolume() {
		buildPanel();
		// shownStream changes as soon as smoothScrollToItem is called, with no looper idling.
		VolumeMod.panelLayout.smoothScrollToItem(2);
		assertEquals(AudioManager.STREAM_VOICE_CALL, VolumeMod.shownStream);
		VolumeMod.panelLayout.smoothScrollToItem(1);
		assertEquals(AudioManager.STREAM_MUSIC, VolumeMod.shownStream);

		// Starting at volume 5 with a touch down at y 200, moving up to y 140 raises the volume to
		// 6. Moving back down to y 180 lowers it to 5, and the page stays on item 1 throughout.
		panel.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		VolumeMod.panelLayout.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 200));
		VolumeMod.panelLayout.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 170));
		VolumeMod.panelLayout.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 140));
		assertEquals(6, panel.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		VolumeMod.panelLayout.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 180));
		assertEquals(5, panel.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1, VolumeMod.panelLayout.getActiveItem());
		// The test requires at least four timeout resets across the four events of this swipe.
		assertTrue(panel.timeoutResets >= 4);

		// A horizontal drag pages instead.
		VolumeMod.panelLayout.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 150));
		// Dragging 150 px to the left, from x 400 to x 250, moves the panel to item 2 (call) and
		// leaves the music volume at 5.
		VolumeMod.panelLayout.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 360, 150));
		VolumeMod.panelLayout.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 150));
		VolumeMod.panelLayout.onTouchEvent(touch(MotionEvent.ACTION_UP, 250, 150));
		assertEquals(2, VolumeMod.panelLayout.getActiveItem());
		assertEquals(AudioManager.STREAM_VOICE_CALL, VolumeMod.shownStream);
		assertEquals(5, panel.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theTimeoutAndMutingFollowTheSettings() {
		// With a 2000 ms timeout, no message arrives after 1999 ms. Message 5 arrives at exactly
		// 2000 ms, and message 1 follows within the next 5000 ms.
		VolumeMod.panelTimeout = 2000;
		new TimeoutHook().afterHookedMethod(param(panel));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertTrue(panel.handled.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(Arrays.asList(5), panel.handled);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(Arrays.asList(5, 1), panel.handled);

		// At volume 0, the alarm stream's false mute result is changed to true, but the voice-call
		// stream's result stays false.
		panel.mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		XC_MethodHook.MethodHookParam muted = param(panel, AudioManager.STREAM_ALARM);
		muted.setResult(false);
		new StreamMuteHook().afterHookedMethod(muted);
		assertEquals(true, muted.getResult());
		panel.mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
		muted = param(panel, AudioManager.STREAM_VOICE_CALL);
		muted.setResult(false);
		new StreamMuteHook().afterHookedMethod(muted);
		assertEquals(false, muted.getResult());

		View view = buildPanel();
		// The window starts 100 px wide, and the width hook sets it to 360 dp.
		WindowManager windows = (WindowManager) panel.mContext.getSystemService(Context.WINDOW_SERVICE);
		windows.addView(view, new WindowManager.LayoutParams(100, 100));
		new VolumePanelWidthHook().afterHookedMethod(param(panel));
		assertEquals(ViewUtils.dpToPx(panel.mContext, 360), view.getLayoutParams().width);
	}

	@Test
	public void theVolumeScreenChangesThePanels() {
		// useVolumePanels starts off, so the test can check that clicking its preference turns it
		// on.
		VolumeMod.useVolumePanels = false;
		ModVolumeSettingsFragment screen = open(ModVolumeSettingsFragment.class);
		((MultiSelectListPreference) screen.findPreference("pref_cat_volume_panels")).setValues(new HashSet<>(Arrays.asList("alarm", "bluetooth")));
		((SliderPreference) screen.findPreference("pref_cat_volume_panel_timeout")).setSliderValue(5000);
		screen.findPreference("pref_cat_volume_use_volume_panels").performClick(screen.getPreferenceScreen());
		// This runs pending main-looper work so the settings changes reach VolumeMod before the
		// checks below.
		idle();
		assertTrue(VolumeMod.alarmPanel && VolumeMod.bluetoothPanel);
		assertTrue(!VolumeMod.ringerPanel && !VolumeMod.mediaPanel && !VolumeMod.callPanel);
		assertEquals(5000, VolumeMod.panelTimeout);
		assertTrue(VolumeMod.useVolumePanels);
		// This panel received no messages before the settings change, yet within 100 ms it
		// receives message 5 and then message 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Arrays.asList(5, 1), panel.handled);
	}
}
