/*
 * Robolectric tests for the hardware-key hooks. Each test first runs PhoneWindowManagerInitHook on
 * a new Policy, so every task the hooks post lands in that policy's RecordingHandler, where it is
 * recorded but not run. Key events go straight to PhoneKeyHandler. Tests check HwKeyHook's static
 * flags, the hook result and the last posted Runnable, and they run a recorded task by hand to
 * play out a double-tap timeout.
 */
package software.fensario.xmiui7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static software.fensario.xmiui7.HookParams.param;
import static software.fensario.xmiui7.SettingsScreensTest.idle;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.Surface;

import de.robv.android.xposed.XC_MethodHook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HardwareKeysTest {
	static final int FROM_SYSTEM = KeyEvent.FLAG_FROM_SYSTEM;

	/** Stands for the system server's PhoneWindowManager, with the fields the hooks read. */
	public static class Policy {
		/**
		 * The hooks read these fields by name: PhoneWindowManagerInitHook takes mContext,
		 * mHandler, mPowerManager and mWindowManager, so renaming any of them breaks the lookup.
		 */
		Context mContext = RuntimeEnvironment.getApplication();
		HookParams.RecordingHandler mHandler = new HookParams.RecordingHandler();
		PowerManager mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		Display mWindowManager = new Display();
		Delegate mKeyguardDelegate = new Delegate();
		Runnable mScreenshotRunnable = () -> { };
		boolean keyguard;
		boolean mHomeConsumed;
		int mDoubleTapOnHomeBehavior;

		public boolean keyguardOn() {
			return keyguard;
		}
	}

	public static class Display {
		int mRotation;
	}

	public static class Delegate {
		boolean done;

		/**
		 * Always reports the keyguard as showing; keyguardDone only records that it was called, so
		 * the unlock test can check it.
		 */
		public boolean isShowing() {
			return true;
		}

		public void keyguardDone(boolean authenticated, boolean wakeup) {
			done = true;
		}
	}

	Policy policy;

	@Before
	public void startPolicy() {
		policy = new Policy();
		// Must come first, because it wires HwKeyHook to this policy's handler and context; a new
		// Policy per test also starts with an empty posted list.
		new PhoneWindowManagerInitHook().afterHookedMethod(param(policy));
		HwKeyHook.keysEnabled = true;
		HwKeyHook.keyguardOn = false;
		HwKeyHook.menuSingleTapAction = KeyAction.MENU;
		HwKeyHook.menuDoubleTapAction = KeyAction.POWER_MENU;
		HwKeyHook.menuLongPressAction = KeyAction.SLEEP;
		HwKeyHook.backSingleTapAction = KeyAction.BACK;
		HwKeyHook.backDoubleTapAction = KeyAction.EXPAND_NOTIFICATIONS;
		HwKeyHook.backLongPressAction = KeyAction.PREVIOUS_APP;
		HwKeyHook.menuDoubleTapEnabled = true;
		HwKeyHook.backDoubleTapEnabled = true;
		HwKeyHook.doubleTapTimeout = 300;
		HwKeyHook.doubleTapPending = HwKeyHook.backDoubleTapPending = false;
		HwKeyHook.menuKeyConsumed = HwKeyHook.backKeyConsumed = false;
		HwKeyHook.disableHardwareKeys = HwKeyHook.callAnswerByVolumeKeys = HwKeyHook.swapVolumeKeys = false;
	}

	static KeyEvent key(int action, int code, int repeat, int flags) {
		long now = SystemClock.uptimeMillis();
		return new KeyEvent(now, now, action, code, repeat, 0, 0, 0, flags);
	}

	static XC_MethodHook.MethodHookParam dispatch(KeyEvent event) {
		// The hook sees the arguments (null, event, 0), so the event sits at index 1; the param is
		// returned so callers can read getResult().
		XC_MethodHook.MethodHookParam param = param(null, null, event, 0);
		new PhoneKeyHandler().beforeHookedMethod(param);
		return param;
	}

	static void tap(int code) {
		// Down and up follow each other at once with repeat 0, so the press counts as a tap rather
		// than a long press.
		dispatch(key(KeyEvent.ACTION_DOWN, code, 0, FROM_SYSTEM));
		dispatch(key(KeyEvent.ACTION_UP, code, 0, FROM_SYSTEM));
	}

	int injectedKey() {
		return ((KeyInjectTask) policy.mHandler.last()).keyCode;
	}

	@Test
	public void singleDoubleAndLongPressRunTheirActions() throws Throwable {
		// One menu tap only marks a double tap as pending; running the posted task then performs
		// the single-tap action, MENU, which injects KEYCODE_MENU.
		tap(KeyEvent.KEYCODE_MENU);
		assertTrue(HwKeyHook.doubleTapPending);
		policy.mHandler.last().run();
		assertEquals(KeyEvent.KEYCODE_MENU, injectedKey());

		tap(KeyEvent.KEYCODE_MENU);
		// The task posted by the first tap is kept. The second tap posts ShowGlobalActionsTask for
		// POWER_MENU, and running the kept task afterwards must post nothing, because the double
		// tap cleared the pending flag.
		Runnable pendingSingleTap = policy.mHandler.last();
		tap(KeyEvent.KEYCODE_MENU);
		assertTrue(policy.mHandler.last() instanceof ShowGlobalActionsTask);
		int posted = policy.mHandler.posted.size();
		pendingSingleTap.run();
		assertEquals(posted, policy.mHandler.posted.size());

		dispatch(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0, FROM_SYSTEM));
		// A repeat-1 down with FLAG_LONG_PRESS is consumed with -1 and posts SleepTask for the
		// SLEEP action; the following up must leave no double tap pending.
		assertEquals(-1, dispatch(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1, FROM_SYSTEM | KeyEvent.FLAG_LONG_PRESS)).getResult());
		assertTrue(policy.mHandler.last() instanceof SleepTask);
		dispatch(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0, FROM_SYSTEM));
		assertFalse(HwKeyHook.doubleTapPending);

		tap(KeyEvent.KEYCODE_BACK);
		assertTrue(HwKeyHook.backDoubleTapPending);
		policy.mHandler.last().run();
		assertEquals(KeyEvent.KEYCODE_BACK, injectedKey());
		tap(KeyEvent.KEYCODE_BACK);
		tap(KeyEvent.KEYCODE_BACK);
		assertTrue(policy.mHandler.last() instanceof ExpandNotificationsTask);
		dispatch(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, FROM_SYSTEM | KeyEvent.FLAG_LONG_PRESS));
		assertTrue(policy.mHandler.last() instanceof SwitchToPreviousAppTask);

		HwKeyHook.homeLongPressAction = KeyAction.HOME;
		// The replacement marks the home press as consumed on the policy and injects KEYCODE_HOME
		// for the HOME action.
		new HomeLongPressHook().replaceHookedMethod(param(policy));
		assertTrue(policy.mHomeConsumed);
		assertEquals(KeyEvent.KEYCODE_HOME, injectedKey());
		HwKeyHook.homeDoubleTapEnabled = true;
		new DoubleTapHomeHook().afterHookedMethod(param(policy));
		assertEquals(1, policy.mDoubleTapOnHomeBehavior);
	}

	@Test
	public void onlyTheHandledKeysAreMarkedBeforeTheirDispatch() {
		KeyEvent volume = key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0, FROM_SYSTEM);
		// KeyFlagHook leaves a volume key as it is and ORs 0x1000 into the back key's code;
		// PhoneKeyHandler restores the plain code during dispatch.
		new KeyFlagHook().beforeHookedMethod(param(null, null, volume, 0));
		assertEquals(KeyEvent.KEYCODE_VOLUME_UP, volume.getKeyCode());
		KeyEvent back = key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, FROM_SYSTEM);
		new KeyFlagHook().beforeHookedMethod(param(null, null, back, 0));
		assertEquals(KeyEvent.KEYCODE_BACK | 0x1000, back.getKeyCode());
		dispatch(back);
		assertEquals(KeyEvent.KEYCODE_BACK, back.getKeyCode());
	}

	@Test
	public void backLongPressUnlocksTheKeyguardAfterTheDelay() {
		policy.keyguard = true;
		HwKeyHook.backLongPressUnlock = true;
		HwKeyHook.backLongPressUnlockDelay = 1000;
		long down = SystemClock.uptimeMillis();
		// Hold time is event time minus down time: 500 ms is under the 1000 ms delay, so the event
		// passes with no result.
		KeyEvent early = new KeyEvent(down, down + 500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 5, 0, 0, 0, FROM_SYSTEM);
		assertNull(dispatch(early).getResult());
		// At 1000 ms the delay is reached: the down is consumed with -1, and the posted task calls
		// keyguardDone on the delegate.
		KeyEvent late = new KeyEvent(down, down + 1000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 10, 0, 0, 0, FROM_SYSTEM);
		assertEquals(-1, dispatch(late).getResult());
		policy.mHandler.last().run();
		assertTrue(policy.mKeyguardDelegate.done);

		// Only unlock and sleep run on the keyguard.
		int posted = policy.mHandler.posted.size();
		// The size is taken first, so an unchanged count shows that POWER_MENU posted nothing
		// while the keyguard is on.
		HwKeyHook.performAction(KeyAction.POWER_MENU);
		assertEquals(posted, policy.mHandler.posted.size());
	}

	@Test
	public void disabledKeysAreSwallowedAndVolumeKeysSwapAndAnswer() {
		HwKeyHook.disableHardwareKeys = true;
		assertEquals(-1, dispatch(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, 0, 0)).getResult());

		HwKeyHook.swapVolumeKeys = true;
		policy.mWindowManager.mRotation = Surface.ROTATION_90;
		// The policy is the hooked object and the arguments are (event, 0). At 90 degrees with
		// swapping on, volume down is answered 0 and a VolumeUpInjector is posted.
		XC_MethodHook.MethodHookParam queued = param(policy, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0, 0), 0);
		new KeyEventHook(0).beforeHookedMethod(queued);
		assertEquals(0, queued.getResult());
		assertTrue(policy.mHandler.last() instanceof VolumeUpInjector);
		policy.mWindowManager.mRotation = Surface.ROTATION_0;
		HwKeyHook.callAnswerByVolumeKeys = true;
		// At rotation 0 nothing is swapped, so volume down gets no result, while volume up with
		// call answering on posts AnswerCallTask.
		queued = param(policy, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0, 0), 0);
		new KeyEventHook(0).beforeHookedMethod(queued);
		assertNull(queued.getResult());
		new KeyEventHook(0).beforeHookedMethod(param(policy, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0, 0), 0));
		assertTrue(policy.mHandler.last() instanceof AnswerCallTask);
	}

	@Test
	public void performActionPostsTheTaskOfEachAction() {
		// This field gets a non-null value before the loop, which performs each action in turn and
		// checks that the matching task class was the last one posted.
		HwKeyHook.miuiPhoneWindowManager = new Object();
		Object[][] tasks = {{KeyAction.RECENT_APPS, LaunchRecentsTask.class}, {KeyAction.POWER_MENU, ShowGlobalActionsTask.class},
				{KeyAction.PREVIOUS_APP, SwitchToPreviousAppTask.class}, {KeyAction.EXPAND_NOTIFICATIONS, ExpandNotificationsTask.class},
				{KeyAction.UNLOCK_KEYGUARD, DismissKeyguardTask.class}, {KeyAction.SLEEP, SleepTask.class}, {KeyAction.HOME, KeyInjectTask.class}};
		for (Object[] task : tasks) {
			HwKeyHook.performAction((KeyAction) task[0]);
			assertEquals(task[1], policy.mHandler.last().getClass());
		}
		HwKeyHook.performAction(KeyAction.SCREENSHOT);
		assertEquals(policy.mScreenshotRunnable, policy.mHandler.last());
	}

	@Test
	public void theKeysScreenAppliesEachKeyLive() {
		ModHwKeysSettingsFragment screen = SettingsScreensTest.open(ModHwKeysSettingsFragment.class);
		((ListPreference) screen.findPreference("pref_cat_keys_back_longpress_action")).setValue("8");
		((ListPreference) screen.findPreference("pref_cat_keys_menu_singletap_action")).setValue("12");
		// After idle() the screen's changes have reached HwKeyHook; the stored values "8" and "12"
		// come out as POWER_MENU and SCREENSHOT.
		idle();
		assertEquals(KeyAction.POWER_MENU, HwKeyHook.backLongPressAction);
		assertEquals(KeyAction.SCREENSHOT, HwKeyHook.menuSingleTapAction);
		// Clicking the home double-tap checkbox turns it on and also sets the policy's behaviour
		// field to 1.
		screen.findPreference("pref_cat_keys_home_doubletap_enable").performClick(screen.getPreferenceScreen());
		idle();
		assertTrue(HwKeyHook.homeDoubleTapEnabled);
		assertEquals(1, policy.mDoubleTapOnHomeBehavior);
	}
}
