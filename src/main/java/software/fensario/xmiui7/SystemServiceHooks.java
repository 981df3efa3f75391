/*
 * Holds the state shared by the system server hooks and installs them. initVolume finds the audio
 * service class, hooks its constructor so the instance gets stored and the receiver registered,
 * reads the configured stream maximums, and hooks updateStreamVolumeAlias so the maximums are
 * written before it runs and the notification alias is set after it. initLockAndNavigation hooks
 * the widget bind permission check, the lock settings service and the navigation bar query. The
 * static fields are read by the hook classes and updated by VolumeApplyReceiver when apply
 * broadcasts arrive.
 */
package software.fensario.xmiui7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class SystemServiceHooks {
	/**
	 * The single receiver registered by AudioServiceConstructorHook for both the volume and
	 * hardware-key apply actions.
	 */
	static BroadcastReceiver receiver = new VolumeApplyReceiver();
	/**
	 * Set by initVolume; StreamVolumeInitHook reads the static MAX_STREAM_VOLUME array from it.
	 */
	static Class<?> audioServiceClass;
	/**
	 * Stored by AudioServiceConstructorHook and null until the service is constructed;
	 * VolumeApplyReceiver calls its methods by reflection.
	 */
	static Object audioService;
	/**
	 * Null until StreamVolumeInitHook runs, then the same array object as the service's
	 * MAX_STREAM_VOLUME.
	 */
	static int[] streamMaxVolumes;
	
	/**
	 * These values come from preferences in initVolume and may then be changed by
	 * VolumeApplyReceiver.
	 */
	static boolean unlinkNotificationVolume = false;
	static int ringerMax;
	static int notificationsMax;
	static int mediaMax;
	static int alarmMax;
	static int callMax;
	static int bluetoothMax;
	
	/**
	 * Read from preferences in initLockAndNavigation and updated by VolumeApplyReceiver on
	 * hardware-key apply broadcasts.
	 */
	static boolean showNavigationBar;
	static boolean keyguardTimePin;
		
	public static void initVolume(XSharedPreferences prefs, XC_LoadPackage.LoadPackageParam lpparam) {
		prefs.reload();
		try {
			// Before Android M the class is looked up without the package class loader; from M on
			// it is found through the system server's class loader under its newer package.
			audioServiceClass = null;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				audioServiceClass = XposedHelpers.findClass("android.media.AudioService", null);
			} else {
				audioServiceClass = XposedHelpers.findClass("com.android.server.audio.AudioService", lpparam.classLoader);
			}
			
			// Any exception inside this try, from a lookup or a hook, skips the rest of the volume
			// setup and is logged.
			XposedHelpers.findAndHookConstructor(audioServiceClass,
					Context.class,
					new AudioServiceConstructorHook());
			
			// Missing keys fall back to 7 for ringer, notification, alarm and call, and to 15 for
			// media and Bluetooth.
			unlinkNotificationVolume = prefs.getBoolean("pref_cat_volume_unlink_notification", false);
			ringerMax = prefs.getInt("pref_cat_volume_ringer_max", 7);
			notificationsMax = prefs.getInt("pref_cat_volume_notifications_max", 7);
			mediaMax = prefs.getInt("pref_cat_volume_media_max", 15);
			alarmMax = prefs.getInt("pref_cat_volume_alarm_max", 7);
			callMax = prefs.getInt("pref_cat_volume_call_max", 7);
			bluetoothMax = prefs.getInt("pref_cat_volume_bluetooth_max", 15);
			
			XposedBridge.log("  Volume settings:");
			XposedBridge.log("    unlink notification volume = "+unlinkNotificationVolume);
			XposedBridge.log("    ringer volume max = "+ringerMax);
			XposedBridge.log("    notifications volume max = "+notificationsMax);
			XposedBridge.log("    media volume max = "+mediaMax);
			XposedBridge.log("    alarm volume max = "+alarmMax);
			XposedBridge.log("    call volume max = "+callMax);
			XposedBridge.log("    bluetooth volume max = "+bluetoothMax);
			
			// A single StreamVolumeInitHook instance serves both overloads: the one taking only a
			// boolean, and the one that also takes a caller name String.
			StreamVolumeInitHook streamVolumeInitHook = new StreamVolumeInitHook();
			
			ViewUtils.hookMethodSafely(audioServiceClass, "updateStreamVolumeAlias", boolean.class, streamVolumeInitHook);
			ViewUtils.hookMethodSafely(audioServiceClass, "updateStreamVolumeAlias", boolean.class, String.class, streamVolumeInitHook);
			// Being an after hook, it sees the maximums already written by the before hook on the
			// same call.
			StreamVolumeAliasHook streamVolumeAliasHook = new StreamVolumeAliasHook();
			ViewUtils.hookMethodSafely(audioServiceClass, "updateStreamVolumeAlias", boolean.class, streamVolumeAliasHook);
			ViewUtils.hookMethodSafely(audioServiceClass, "updateStreamVolumeAlias", boolean.class, String.class, streamVolumeAliasHook);
		} catch (Throwable e) {
			XposedBridge.log(e);
		}
		
		XposedBridge.log("\n");
	}
	
	public static void initLockAndNavigation(XSharedPreferences prefs, XC_LoadPackage.LoadPackageParam lpparam) {
		prefs.reload();
		
		// On KitKat the permission check is on AppWidgetServiceImpl, from Lollipop on it is on its
		// SecurityPolicy inner class, and other versions get no widget hook; these lookups are not
		// in a try, so a failure ends the method.
		if (Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT) {
			Class<?> appWidgetServiceClass = XposedHelpers.findClass("com.android.server.AppWidgetServiceImpl", lpparam.classLoader);
			
			XposedHelpers.findAndHookMethod(appWidgetServiceClass, "callerHasBindAppWidgetPermission", String.class, new BindWidgetPermissionHook());
		} else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			Class<?> securityPolicyClass = XposedHelpers.findClass("com.android.server.appwidget.AppWidgetServiceImpl$SecurityPolicy", lpparam.classLoader);
			
			XposedHelpers.findAndHookMethod(securityPolicyClass, "hasCallerBindPermissionOrBindWhiteListedLocked", String.class, new BindWidgetPermissionHook());
		}
		
		// Read before the lock settings hooks are installed.
		keyguardTimePin = prefs.getBoolean("pref_cat_keyguard_time_pin", false);
		
		Class<?> lockSettingsClass = XposedHelpers.findClass("com.android.server.LockSettingsService", lpparam.classLoader);
		
		XposedHelpers.findAndHookConstructor(lockSettingsClass,
				Context.class,
				new LockSettingsReceiverHook());
		
		// Hooks the checkPassword overload taking a String and an int.
		XposedHelpers.findAndHookMethod(lockSettingsClass,
				"checkPassword",
				String.class,
				int.class,
				new TimeOffsetHook());
		
		// Read once here; VolumeApplyReceiver later updates it from MOD_HWKEYS_APPLY broadcasts.
		showNavigationBar = prefs.getBoolean("pref_cat_settings_show_naviagation_bar", false);
		
		// Only this hook is wrapped in a try, so its failure is logged without affecting the hooks
		// already installed.
		try {
			XposedHelpers.findAndHookMethod(XposedHelpers.findClass("com.android.server.wm.WindowManagerService", lpparam.classLoader), "hasNavigationBar", new BooleanReplacementHook());
		} catch (Throwable e) {
			XposedBridge.log(e);
		}
	}
}
