/*
 * Holds the keyguard state shared by the hooks and the receiver as static fields, loads it from
 * the module's preferences and installs the keyguard hooks. init reads the preferences first, then
 * resolves the keyguard classes and attaches hooks; ConfigReceiver later overwrites the same
 * fields from broadcasts. Being static, the fields give every hook instance in the process one
 * shared copy.
 */
package software.fensario.xmiui7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.XResources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class ModKeyguard {
    /**
     * Alarm state from the last ALARM_CHANGED broadcast, kept apart for system alarms; both start
     * false until a broadcast arrives.
     */
    static boolean alarmSet;
    static boolean alarmSystemSet;
    static Drawable alarmDarkModeDrawable;
    /**
     * One receiver instance, created when the class loads, so RegisterReceiverHook registers this
     * same object.
     */
    static BroadcastReceiver configReceiver;
    static LinearLayout dateContainer;
    static int widgetContainerResId;
    static String widgetComponent;
    static Drawable alarmDrawable;
    static int widgetGravity;
    static int widgetHeight;
    static int widgetId;
    static int widgetWidth;
    /**
     * View animated by FadeTransitionRunnable; it must be set before that runnable runs, or
     * startAnimation is called on null.
     */
    static TextView batteryInfoView;
    static boolean showNextAlarm;
    static boolean timePin;
    static TextView dateView;
    static Runnable transitionRunnable;
    static TextView nextAlarmView;

    static {
        alarmSystemSet = false;
        alarmSet = false;
        configReceiver = new ConfigReceiver();
    }

    /**
     * Only reloads the preferences; the resource parameter is not read and no field is refreshed
     * here.
     */
    protected static void reloadPrefs(XSharedPreferences xSharedPreferences, XC_InitPackageResources.InitPackageResourcesParam initPackageResourcesParam) {
        xSharedPreferences.reload();
    }

    protected static void init(XSharedPreferences xSharedPreferences, XC_LoadPackage.LoadPackageParam loadPackageParam) {
        XposedBridge.log("xMIUI: ModKeyguard->init()");
        xSharedPreferences.reload();
        showNextAlarm = xSharedPreferences.getBoolean("pref_cat_keyguard_show_next_alarm", false);
        widgetId = xSharedPreferences.getInt("pref_cat_keyguard_widget_id", -1);
        widgetComponent = xSharedPreferences.getString("pref_cat_keyguard_show_widget", "");
        widgetWidth = xSharedPreferences.getInt("pref_cat_keyguard_widget_width", 320);
        widgetHeight = xSharedPreferences.getInt("pref_cat_keyguard_widget_height", 160);
        // Gravity is saved as a string and parsed, so a non-numeric value throws
        // NumberFormatException and ends init before any hook is installed.
        widgetGravity = Integer.parseInt(xSharedPreferences.getString("pref_cat_keyguard_widget_gravity", "1"));
        timePin = xSharedPreferences.getBoolean("pref_cat_keyguard_time_pin", false);
        XposedBridge.log("  show next alarm = " + showNextAlarm);
        XposedBridge.log("  show widget component = " + widgetComponent);
        XposedBridge.log("  widget id = " + widgetId);
        XposedBridge.log("  widget width = " + widgetWidth);
        XposedBridge.log("  widget height = " + widgetHeight);
        XposedBridge.log("  widget gravity = " + widgetGravity);
        XposedBridge.log("  time pin = " + timePin);
        // findClass throws if a class is absent from the keyguard class loader, which also ends
        // init before any hook is set.
        Class viewMediatorClass = XposedHelpers.findClass("com.android.keyguard.MiuiKeyguardViewMediator", loadPackageParam.classLoader);
        Class passwordScreenClass = XposedHelpers.findClass("com.android.keyguard.MiuiNumericPasswordUnlockScreen", loadPackageParam.classLoader);
        Class digitalClockClass = XposedHelpers.findClass("com.miui.internal.policy.impl.MiuiUnlockScreenDigitalClock", loadPackageParam.classLoader);
        widgetContainerResId = XResources.getFakeResId("id_widget_container");
        // The receiver is registered from the view mediator's constructor, so broadcasts are only
        // handled once that object is built.
        XposedHelpers.findAndHookConstructor(viewMediatorClass, Context.class, new RegisterReceiverHook());
        XposedHelpers.findAndHookConstructor(digitalClockClass, Context.class, AttributeSet.class, new BatteryInfoHook());
        XposedHelpers.findAndHookMethod(digitalClockClass, "updateBatteryInfoAndDate", new BatteryInfoBeforeHook());
        XposedHelpers.findAndHookMethod(passwordScreenClass, "initView", new DigitalClockAfterHook());
        XposedHelpers.findAndHookMethod(digitalClockClass, "onFinishInflate", new DateViewAfterHook());
        XposedHelpers.findAndHookMethod(digitalClockClass, "updateTime", Boolean.TYPE, Boolean.TYPE, new NextAlarmAfterHook());
        TextColorAfterHook textColorAfterHook = new TextColorAfterHook();
        // Both updateColorByWallpaper signatures, with and without a boolean, get the same hook
        // instance.
        ViewUtils.hookMethodSafely(digitalClockClass, "updateColorByWallpaper", Boolean.TYPE, textColorAfterHook);
        ViewUtils.hookMethodSafely(digitalClockClass, "updateColorByWallpaper", textColorAfterHook);
        XposedBridge.log("\n");
    }
}
