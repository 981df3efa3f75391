/*
 * Installs hooks inside the Settings app: the toggle position fragment gets its grid column count
 * from preferences, and the ringer volume fragment shows its notification section when
 * notification volume is unlinked. Each fragment hook is installed in its own try block, so a
 * failure in one is logged and the other is still attempted.
 */
package software.fensario.xmiui7;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class ModSettingsHooks {
	private static BroadcastReceiver receiver = new SettingsApplyReceiver();
	/**
	 * Column count last read by ToggleColumnsHook from the toggles panel preference.
	 */
	static int columns;
	
	protected static void initResources(XSharedPreferences prefs, XC_InitPackageResources.InitPackageResourcesParam resparam) {
		XposedBridge.log("xMIUI: ModSettings->initResources()");
		// Reloads so the preferences reflect the latest values saved by the module's settings.
		prefs.reload();
	}
	
	protected static void initHooks(XSharedPreferences prefs, XC_LoadPackage.LoadPackageParam lpparam) {
		XposedBridge.log("xMIUI: ModSettings->init()");
		prefs.reload();
		// findClass throws when a class is absent, and these lookups sit outside the try blocks,
		// so a missing class ends initHooks before any hook is installed.
		Class<?> mainSettingsClass = XposedHelpers.findClass("com.android.settings.MiuiSettings", lpparam.classLoader);
		Class<?> receiverClass = XposedHelpers.findClass("com.android.settings.MiuiSettingsReceiver", lpparam.classLoader);
		
		Class<?> tFragmentClass = XposedHelpers.findClass("com.android.settings.TogglePositionFragment", lpparam.classLoader);
		Class<?> rvFragmentClass = XposedHelpers.findClass("com.android.settings.sound.RingerVolumeFragment", lpparam.classLoader);
		
		try {
			XposedHelpers.findAndHookMethod(tFragmentClass, "onViewCreated", View.class, Bundle.class, new ToggleColumnsHook(prefs));
		} catch (Throwable e) {
			XposedBridge.log(e);
		}
		
		try {
			XposedHelpers.findAndHookMethod(rvFragmentClass, "onViewCreated", View.class, Bundle.class, new NotificationSectionHook(prefs));
		} catch (Throwable e) {
			XposedBridge.log(e);
		}
		
		// The blank line separates this block from later log entries.
		XposedBridge.log("\n");
	}
}
