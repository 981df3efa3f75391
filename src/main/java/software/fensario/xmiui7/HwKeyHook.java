/*
 * Installs Xposed hooks on the window-manager policy classes so hardware keys can be remapped.
 * installHooks reads preferences and finds PhoneWindowManager and BaseMiuiPhoneWindowManager under
 * either the internal.policy.impl or the server.policy package. It then attaches hook objects to
 * key queueing and dispatching, home long-press and double-tap, and ViewConfiguration. The hooks
 * share state through the static fields here, such as held-key flags, timestamps, captured policy
 * objects and the handler. They call back into performAction, handleVolumeChord, postLongPress and
 * cancelLongPress. Most actions post to handler, so it must be non-null before performAction runs.
 */
package software.fensario.xmiui7;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HwKeyHook {
    /**
     * Key state shared across the hook classes. The volumeDown/volumeUp Held, Consumed and Time
     * fields feed handleVolumeChord, and keyguardOn gates performAction.
     */
    static boolean
            backDoubleTapEnabled,
            keyguardOn,
            backLongPressUnlock,
            swapVolumeKeys,
            callAnswerByVolumeKeys,
            volumeDownHeld,
            volumeDownConsumed,
            volumeUpHeld,
            volumeUpConsumed,
            keysEnabled,
            disableHardwareKeys,
            menuKeyPressed,
            homeKeyPressed,
            backKeyPressed,
            keyEventHandled,
            doubleTapPending,
            longPressTriggered,
            menuDoubleTapEnabled,
            homeDoubleTapEnabled,
            backKeyConsumed,
            menuKeyConsumed,
            backDoubleTapPending;
    static boolean initialized = false;
    /**
     * backLongPressUnlockDelay is in milliseconds, clamped to 1000–15000 by installHooks.
     * doubleTapTimeout comes from preferences with a default of 300.
     */
    static int
            backLongPressUnlockDelay,
            doubleTapTimeout,
            screenHeight;
    /**
     * SystemClock.uptimeMillis stamps of the latest volume-down and volume-up presses, checked
     * against a 150 ms window in handleVolumeChord.
     */
    static long
            volumeDownTime,
            volumeUpTime;
    /**
     * Policy objects the hooks capture. performAction checks miuiPhoneWindowManager for null
     * before the RECENT_APPS, SEARCH and CLOSE_APP actions that use it.
     */
    static Object
            phoneWindowManager,
            miuiPhoneWindowManager,
            windowManager;
    static Handler
            handler;
    static PowerManager powerManager;
    static Instrumentation instrumentation;
    static AudioManager audioManager;
    static final Runnable
            backSingleTapRunnable = new PendingBackActionTask(),
            menuSingleTapRunnable = new PendingMenuActionTask();
    static BroadcastReceiver broadcastReceiver = new HwKeysSettingsReceiver();
    static Context
            context,
            systemContext;
    static KeyAction
            menuSingleTapAction,
            menuDoubleTapAction,
            menuLongPressAction,
            homeDoubleTapAction,
            homeLongPressAction,
            backSingleTapAction,
            backDoubleTapAction,
            backLongPressAction;
    private static XSharedPreferences
            prefs;
    private static boolean switchTrackByVolumeKeys;
    private static int longPressTimeout;
    private static List protectedProcesses = new ArrayList<>(Arrays.asList("com.powermo.smartshow.activity",
            "com.powermo.SmartBar", "com.android.systemui", "android.process.acore", "com.google.process.gapps",
            "com.google.android.gms", "com.android.smspush", "com.xiaomi.xmsf", "com.xiaomi.finddevice"));

    /**
     * Must run before any hook fires, since it fills prefs and the action fields the hooks read.
     * Any failure not caught by an inner try reaches the outer catch, which only logs it, and
     * every hook after the failing step is then skipped.
     */
    public static void installHooks(XSharedPreferences xsharedpreferences, XC_LoadPackage.LoadPackageParam loadpackageparam) {
        Class classPhoneWindowManager = null;
        Class classWindowState;
        Class classViewConfiguration;
        Class classBaseWMP;
        try {
            prefs = xsharedpreferences;
            ClassLoader classloader;
            // A null load param passes a null classloader to every findClass call below.
            if(loadpackageparam != null){
                classloader = loadpackageparam.classLoader;
            } else{
                classloader = null;
            }
            // Must follow the prefs assignment, because loadKeySettings reads the static prefs
            // field.
            loadKeySettings();
            callAnswerByVolumeKeys = xsharedpreferences.getBoolean("pref_cat_contacts_call_answer_by_vol_keys", false);
            doubleTapTimeout = xsharedpreferences.getInt("pref_cat_keys_doubletap_timeout", 300);
            // sync up with system settings
            longPressTimeout = ViewConfiguration.getLongPressTimeout();

            backLongPressUnlock = xsharedpreferences.getBoolean("pref_cat_keyguard_back_longpress_to_unlock", false);
            // The stored value is multiplied by 1000 and then clamped; for example, 5 becomes
            // 5000, 0 is raised to 1000 and 20 is capped at 15000.
            backLongPressUnlockDelay = xsharedpreferences.getInt("pref_cat_keyguard_back_longpress_to_unlock_delay", 5) * 1000;

            if (backLongPressUnlockDelay < 1000) {
                backLongPressUnlockDelay = 1000;
            } else if (backLongPressUnlockDelay > 15000) {
                backLongPressUnlockDelay = 15000;
            }

            swapVolumeKeys = xsharedpreferences.getBoolean("pref_cat_settings_swap_volume_keys", false);

            XposedBridge.log("  back longpress to unlock = " + backLongPressUnlock);
            XposedBridge.log("  back longpress to unlock delay = " + backLongPressUnlockDelay);
            XposedBridge.log("\n");

            // Tries the internal.policy.impl pair first and falls back to server.policy. If the
            // second pair also fails, classBaseWMP becomes null while classPhoneWindowManager
            // keeps any class the first attempt found.
            try {
                classPhoneWindowManager = XposedHelpers.findClass("com.android.internal.policy.impl.PhoneWindowManager", classloader);
                classBaseWMP = XposedHelpers.findClass("com.android.internal.policy.impl.BaseMiuiPhoneWindowManager", classloader);
            } catch (Throwable throwable2) {
                try {
                    classPhoneWindowManager = XposedHelpers.findClass("com.android.server.policy.PhoneWindowManager", classloader);
                    classBaseWMP = XposedHelpers.findClass("com.android.server.policy.BaseMiuiPhoneWindowManager", classloader);
                } catch (Throwable throwable3) {
                    classBaseWMP = null;
                }
            }

            // Without PhoneWindowManager no hook can be placed, so setup stops after logging.
            if (classPhoneWindowManager == null) {
                XposedBridge.log("PhoneWindowManager class not found...");
                return;
            }

            classWindowState = XposedHelpers.findClass("android.view.WindowManagerPolicy$WindowState", classloader);

            XposedHelpers.findAndHookMethod(classPhoneWindowManager, "init", Context.class, "android.view.IWindowManager", "android.view.WindowManagerPolicy.WindowManagerFuncs", new PhoneWindowManagerInitHook());
            // One highest-priority KeyEventHook instance is given to hookMethodSafely for both the
            // two-argument and three-argument interceptKeyBeforeQueueing overloads, so either
            // signature gets the same handler and shared state.
            KeyEventHook keyEventHook = new KeyEventHook(XC_MethodHook.PRIORITY_HIGHEST);
            ViewUtils.hookMethodSafely(classPhoneWindowManager,
                    "interceptKeyBeforeQueueing",
                    KeyEvent.class, int.class, keyEventHook);

            ViewUtils.hookMethodSafely(classPhoneWindowManager,
                    "interceptKeyBeforeQueueing",
                    KeyEvent.class, int.class, boolean.class, keyEventHook);
            ScreenKeyLongPressHook screenKeyLongPressHook = new ScreenKeyLongPressHook();
            // BaseMiuiPhoneWindowManager gets a constructor hook and a KeyFlagHook on its
            // dispatching method. PhoneWindowManager's own dispatching method is hooked separately
            // with PhoneKeyHandler.
            XposedHelpers.findAndHookConstructor(classBaseWMP, screenKeyLongPressHook);
            XposedHelpers.findAndHookMethod(classBaseWMP,
                    "interceptKeyBeforeDispatching",
                    classWindowState, KeyEvent.class, int.class, new KeyFlagHook());
            XposedHelpers.findAndHookMethod(classPhoneWindowManager,
                    "interceptKeyBeforeDispatching",
                    classWindowState, KeyEvent.class, int.class, new PhoneKeyHandler());

            XposedHelpers.findAndHookMethod(classPhoneWindowManager, "readConfigurationDependentBehaviors", new DoubleTapHomeHook());
            HomeLongPressHook homeLongPressHook = new HomeLongPressHook();
            // handleLongPressOnHome is tried with no arguments and then with one int parameter. If
            // neither exists, only this failure is logged and setup continues to the double-tap
            // hook.
            try {
                XposedHelpers.findAndHookMethod(classPhoneWindowManager, "handleLongPressOnHome", homeLongPressHook);
            } catch (Throwable throwable4) {
                try {
                    XposedHelpers.findAndHookMethod(classPhoneWindowManager, "handleLongPressOnHome", Integer.TYPE, homeLongPressHook);
                } catch (Throwable nosuchmethoderror) {
                    XposedBridge.log(nosuchmethoderror);
                }
            }

            XposedHelpers.findAndHookMethod(classPhoneWindowManager, "handleDoubleTapOnHome", new HomeDoubleTapHook());
            switchTrackByVolumeKeys = xsharedpreferences.getBoolean("pref_cat_keys_switch_track_by_vol_keys", false);

            // Track switching by volume keys adds a hook on every PhoneWindowManager constructor
            // and a second highest-priority queueing hook. This happens only if the preference is
            // on when installHooks runs; turning it on later adds nothing until installHooks runs
            // again.
            if (switchTrackByVolumeKeys) {
                XposedBridge.hookAllConstructors(classPhoneWindowManager, new VolumeLongPressInstaller());
                XposedHelpers.findAndHookMethod(classPhoneWindowManager,
                        "interceptKeyBeforeQueueing",
                        KeyEvent.class, int.class, new MusicVolumeKeyHook(XC_MethodHook.PRIORITY_HIGHEST));
            }

            classViewConfiguration = XposedHelpers.findClass("android.view.ViewConfiguration", classloader);

            // The framework ViewConfiguration.getDoubleTapTimeout is hooked here, separately from
            // the policy classes above.
            XposedHelpers.findAndHookMethod(classViewConfiguration, "getDoubleTapTimeout", new ReturnStoredValueHook());
        } catch (Throwable throwable) {
            XposedBridge.log(throwable);
        }
    }

    /**
     * Silently does nothing while handler is null.
     */
    private static void switchToPreviousApp() {
        if (handler != null) {
            handler.post(new SwitchToPreviousAppTask());
        }
    }

    /**
     * Action preferences are numeric strings mapped by actionFromCode. The defaults give menu
     * single tap "1" → MENU, back single tap "3" → BACK, and "0" → NONE for the rest. A
     * non-numeric string makes Integer.valueOf throw NumberFormatException, which reaches
     * installHooks' outer catch.
     */
    private static void loadKeySettings() {
        keysEnabled = prefs.getBoolean("pref_cat_keys_enable", false);
        menuSingleTapAction = actionFromCode(Integer.valueOf(prefs.getString("pref_cat_keys_menu_singletap_action", "1")));
        menuDoubleTapAction = actionFromCode(Integer.valueOf(prefs.getString("pref_cat_keys_menu_doubletap_action", "0")));
        menuLongPressAction = actionFromCode(Integer.valueOf(prefs.getString("pref_cat_keys_menu_longpress_action", "0")));
        menuDoubleTapEnabled = prefs.getBoolean("pref_cat_keys_menu_doubletap_enable", false);
        homeDoubleTapAction = actionFromCode(Integer.valueOf(prefs.getString("pref_cat_keys_home_doubletap_action", "0")));
        homeLongPressAction = actionFromCode(Integer.valueOf(prefs.getString("pref_cat_keys_home_longpress_action", "0")));
        homeDoubleTapEnabled = prefs.getBoolean("pref_cat_keys_home_doubletap_enable", false);

        backSingleTapAction = actionFromCode(Integer.valueOf(prefs.getString("pref_cat_keys_back_singletap_action", "3")));
        backDoubleTapAction = actionFromCode(Integer.valueOf(prefs.getString("pref_cat_keys_back_doubletap_action", "0")));
        backLongPressAction = actionFromCode(Integer.valueOf(prefs.getString("pref_cat_keys_back_longpress_action", "0")));
        backDoubleTapEnabled = prefs.getBoolean("pref_cat_keys_back_doubletap_enable", false);

        // Hardware keys count as disabled only when both this preference and the navigation-bar
        // preference are true.
        disableHardwareKeys = prefs.getBoolean("pref_cat_keys_disable_hw_keys", false)
                && prefs.getBoolean("pref_cat_settings_show_naviagation_bar", false);

        XposedBridge.log("\n");
        XposedBridge.log("xMIUI: ModHwKeys settings:");
        XposedBridge.log("  keys enabled = " + keysEnabled);
        XposedBridge.log("  menu singletap action = " + menuSingleTapAction);
        XposedBridge.log("  menu doubletap action = " + menuDoubleTapAction);
        XposedBridge.log("  menu longpress action = " + menuLongPressAction);
        XposedBridge.log("  allow menu doubletap = " + menuDoubleTapEnabled);
        XposedBridge.log("  home doubletap action = " + homeDoubleTapAction);
        XposedBridge.log("  home longpress action = " + homeLongPressAction);
        XposedBridge.log("  allow home doubletap = " + homeDoubleTapEnabled);
        XposedBridge.log("  back singletap action = " + backSingleTapAction);
        XposedBridge.log("  back doubletap action = " + backDoubleTapAction);
        XposedBridge.log("  back longpress action = " + backLongPressAction);
        XposedBridge.log("  allow back doubletap = " + backDoubleTapEnabled);
        XposedBridge.log("\n");
    }

    /**
     * Treats the two volume keys as a chord only if both are held and each was pressed within 150
     * ms of now. For example, down at 1000 and up at 1100 passes when checked at 1140 but fails
     * the down test at 1160. On success both keys are marked consumed so their normal handling can
     * be skipped, and AnswerCallTask is posted.
     */
    static void handleVolumeChord() {
        if (volumeDownHeld && volumeUpHeld) {
            long elapsedTime = SystemClock.uptimeMillis();
            if (elapsedTime <= volumeDownTime + 150 && elapsedTime <= volumeUpTime + 150) {
                volumeDownConsumed = true;
                volumeUpConsumed = true;
                handler.post(new AnswerCallTask());
            }
        }
    }

    /**
     * Any failure, including a null audioManager, is logged and swallowed, so sendMediaKey still
     * goes on to the up event.
     */
    private static void dispatchMediaKey(KeyEvent keyEvent) {
        try{
            audioManager.dispatchMediaKeyEvent(keyEvent);
        }catch (Throwable tr){
            XposedBridge.log(tr);
        }
    }

    /**
     * Reads the per-policy Runnables stored as additional instance fields. It posts the up one for
     * KEYCODE_VOLUME_UP and the down one for any other key code. The delay is the current system
     * long-press timeout, read at call time rather than from the cached longPressTimeout.
     * cancelLongPress removes both.
     */
    static void postLongPress(Object policy, int keyCode) {
        Runnable volKeyUpRunnable = (Runnable) XposedHelpers.getAdditionalInstanceField(policy, "mVolumeUpLongPress");
        Runnable volkeyDownRunnable = (Runnable) XposedHelpers.getAdditionalInstanceField(policy, "mVolumeDownLongPress");
        handler.postDelayed(keyCode != KeyEvent.KEYCODE_VOLUME_UP ? volkeyDownRunnable : volKeyUpRunnable, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * Sends a synthetic press as a down event and then an up event made by KeyEvent.changeAction.
     * Both carry the same uptime stamp, and each goes through dispatchMediaKey in that order.
     */
    static void sendMediaKey(int keyCode) {
        long uptime = SystemClock.uptimeMillis();
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent keyevent = new KeyEvent(uptime, uptime, KeyEvent.ACTION_DOWN, keyCode, 0);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyevent);
        dispatchMediaKey(keyevent);
        keyevent = KeyEvent.changeAction(keyevent, KeyEvent.ACTION_UP);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyevent);
        dispatchMediaKey(keyevent);
    }

    /**
     * Codes 1–12 map to actions; 0, negative numbers and anything above 12 fall to NONE. No code
     * yields UNLOCK_KEYGUARD, so it reaches performAction only when passed directly.
     */
    static KeyAction actionFromCode(int i) {
        KeyAction action = KeyAction.NONE;
        switch (i) {
            case 1:
                action = KeyAction.MENU;
                break;
            case 3:
                action = KeyAction.BACK;
                break;
            case 2:
                action = KeyAction.HOME;
                break;
            case 4:
                action = KeyAction.PREVIOUS_APP;
                break;
            case 5:
                action = KeyAction.CLOSE_APP;
                break;
            case 6:
                action = KeyAction.SLEEP;
                break;
            case 7:
                action = KeyAction.RECENT_APPS;
                break;
            case 8:
                action = KeyAction.POWER_MENU;
                break;
            case 9:
                action = KeyAction.EXPAND_NOTIFICATIONS;
                break;
            case 10:
                action = KeyAction.MEMORY_CLEAN;
                break;
            case 11:
                action = KeyAction.SEARCH;
                break;
            case 12:
                action = KeyAction.SCREENSHOT;
                break;
            default:
                action = KeyAction.NONE;
                break;
        }
        return action;
    }

    /**
     * While keyguardOn is true, only UNLOCK_KEYGUARD and SLEEP run, and every other action is
     * dropped after the log line. Each case returns right after posting or calling. NONE falls to
     * default and does nothing. An exception thrown in a case is logged by the outer catch.
     */
    static void performAction(KeyAction keyaction) {
        XposedBridge.log("PerformAction( " + keyaction + ") isKeyguardOn = " + keyguardOn);
        boolean ret;
        if (!keyguardOn || keyaction == KeyAction.UNLOCK_KEYGUARD || keyaction == KeyAction.SLEEP) {
            Intent intent;
            try {
                switch (keyaction) {
                    default:
                        break;

                    case MENU:
                        postKeyCode(KeyEvent.KEYCODE_MENU);
                        return;

                    case BACK:
                        postKeyCode(KeyEvent.KEYCODE_BACK);
                        return;

                    case HOME:
                        postKeyCode(KeyEvent.KEYCODE_HOME);
                        return;

                    case SLEEP:
                        // SLEEP is posted with a 100 ms delay, while the other posted actions run
                        // on the handler's next turn.
                        handler.postDelayed(new SleepTask(), 100L);
                        return;

                    case RECENT_APPS:
                        if (miuiPhoneWindowManager != null) {
                            handler.post(new LaunchRecentsTask());
                        }
                        return;

                    case POWER_MENU:
                        handler.post(new ShowGlobalActionsTask());
                        return;

                    case PREVIOUS_APP:
                        switchToPreviousApp();
                        return;

                    case EXPAND_NOTIFICATIONS:
                        handler.post(new ExpandNotificationsTask());
                        return;

                    case SEARCH:
                        if (miuiPhoneWindowManager == null) {
                            return;
                        }
                        // The Boolean from launchGoogleNow decides the fallback, and a null result
                        // fails unboxing and is logged by the outer catch. On false, system
                        // windows are closed with reason "assist" and the search service's assist
                        // intent, if any, is started through startActivityAsUser.
                        ret = (Boolean) XposedHelpers.callMethod(miuiPhoneWindowManager, "launchGoogleNow");
                        XposedBridge.log("  ret = " + ret);

                        if (!ret) {
                            XposedHelpers.callMethod(phoneWindowManager, "sendCloseSystemWindows", "assist");
                            Object objSearchManager = context.getSystemService(Context.SEARCH_SERVICE);
                            intent = (Intent) XposedHelpers.callMethod(objSearchManager, "getAssistIntent", context, true, 0xfffffffe);
                            XposedBridge.log("  assistIntent = " + intent);

                            if (intent != null) {
                                // NEW_TASK is needed when starting from a non-activity context.
                                // SINGLE_TOP with CLEAR_TOP reuses an existing instance instead of
                                // stacking a new one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    XposedHelpers.callMethod(phoneWindowManager, "startActivityAsUser", intent, -2);
                                } catch (Throwable err_c) {}
                            }
                        }
                        return;


                    case MEMORY_CLEAN:
                    {
                        // Unlike most actions, this broadcast is sent right away on the caller's
                        // thread rather than posted to handler.
                        intent = new Intent("com.android.systemui.taskmanager.Clear");
                        intent.putExtra("show_toast", true);
                        context.sendBroadcast(intent);
                    }
                    return;

                    case CLOSE_APP:
                        if (miuiPhoneWindowManager == null) {
                            return;
                        }
                        try {
                            XposedHelpers.callMethod(miuiPhoneWindowManager, "closeApp");
                        } catch (Throwable err) {}
                        return;

                    case SCREENSHOT:
                        try {
                            // The runnable is read from the policy's mScreenshotRunnable field. If
                            // the lookup fails, the exception is swallowed and no screenshot is
                            // taken.
                            Runnable screenshotRunnable = (Runnable) XposedHelpers.getObjectField(phoneWindowManager, "mScreenshotRunnable");

                            if (handler != null) {
                                handler.post(screenshotRunnable);
                            }
                        } catch (Throwable err) {
                        }
                        return;

                    case UNLOCK_KEYGUARD:
                        handler.post(new DismissKeyguardTask());
                        return;


                }
            } catch (Throwable throwable) {
                XposedBridge.log(throwable);
                return;
            }
        }
    }

    /**
     * Removes both pending volume long-press runnables, whichever key posted one; removeCallbacks
     * ignores a runnable that is not queued.
     */
    static void cancelLongPress(Object policy) {
        Runnable mVolumeUpLongPress = (Runnable) XposedHelpers.getAdditionalInstanceField(policy, "mVolumeUpLongPress");
        Runnable mVolumeDownLongPress = (Runnable) XposedHelpers.getAdditionalInstanceField(policy, "mVolumeDownLongPress");
        handler.removeCallbacks(mVolumeUpLongPress);
        handler.removeCallbacks(mVolumeDownLongPress);
    }

    /**
     * Key injection goes through KeyInjectTask on handler and is skipped while handler is null.
     */
    private static void postKeyCode(int keyCode) {
        if (handler != null) {
            handler.post(new KeyInjectTask(keyCode));
        }
    }
}
