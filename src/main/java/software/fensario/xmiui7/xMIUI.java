/*
 * Xposed entry point. initZygote runs first: it records the module path and opens the module's
 * shared preferences. Those preferences are then handed to a per-package installer whenever
 * resources or code load for a matching package name. For the "android" package, the API level
 * decides which hooks are installed. Below API 23 the key and volume hooks are installed at zygote
 * time with a null package parameter; from 23 on, they are installed when "android" loads.
 */
package software.fensario.xmiui7;

import android.os.Build;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class xMIUI implements IXposedHookInitPackageResources, IXposedHookLoadPackage, IXposedHookZygoteInit {

	  /**
	   * Assigned only in initZygote and shared by every later callback; it stays null until
	   * initZygote has run.
	   */
	  private static XSharedPreferences prefs;

	  /** Name of this package. */
	  public static final String packageName = xMIUI.class.getPackage().getName();
	  
	  public static String modulePath = null;

	@SuppressWarnings("all")
	@Override
	public void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) {
		// At most one branch runs per package; any name found in TelecomHooks.telecomPackages goes
		// to TelecomHooks.
		if (resparam.packageName.equals("com.android.systemui")) {
			ModSystemUI.initResources(prefs, resparam);
		} else if(resparam.packageName.equals("com.miui.home")) {
			LauncherModule.initResources(prefs, resparam);
		} else if (resparam.packageName.equals("com.android.keyguard")) {
			ModKeyguard.reloadPrefs(prefs, resparam);
	  } else if (TelecomHooks.telecomPackages.contains(resparam.packageName)) {
			TelecomHooks.initResources(prefs, resparam);
	  } else if (resparam.packageName.equals("com.android.settings")) {
			ModSettingsHooks.initResources(prefs,resparam);
		}
	  }
	
	@Override
	public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) {
		 // If this is us, hook `isActive` of our own activity
	    	if (lpparam.packageName.equals(packageName)) {
	    		XposedBridge.log("PACKAGE_NAME = " + packageName);
	    		// The class is resolved through the loading app's class loader, so the hook
	    		// targets the MainActivity class that the process actually loads.
	    		XposedHelpers.findAndHookMethod(XposedHelpers.findClass(MainActivity.class.getName(), lpparam.classLoader), "isActive", new ReturnTrueHook(this));
	    	} else if (lpparam.packageName.equals("com.android.systemui")) {
	      // VolumeMod runs in systemui from API 21 on; on API 19 it runs in the "android" package
	      // instead, and API 20 gets neither.
	      if (Build.VERSION.SDK_INT >= 21) {
	    	  VolumeMod.initWithPrefs(prefs, lpparam);
	      }
		  ModSystemUI.initHooks(prefs, lpparam);
	    } else if (lpparam.packageName.equals("com.miui.home")) {
		  LauncherModule.initHooks(prefs, lpparam);
	    } else if (lpparam.packageName.equals("com.android.keyguard")) {
	       ModKeyguard.init(prefs,lpparam);
	    } else if (TelecomHooks.telecomPackages.contains(lpparam.packageName)) {
	       TelecomHooks.initPackage(prefs, lpparam);
	   } else if (lpparam.packageName.equals("com.android.settings")) {
	      ModSettingsHooks.initHooks(prefs, lpparam);
	   } else if (lpparam.packageName.equals("android")) {
        if (Build.VERSION.SDK_INT >= 23) {
          HwKeyHook.installHooks(prefs, lpparam);
          SystemServiceHooks.initVolume(prefs, lpparam);
        }
	    if (Build.VERSION.SDK_INT == 19)
	       VolumeMod.initWithPrefs(prefs, lpparam);
	    // Unlike the calls above, this runs for the "android" package at every API level.
	    SystemServiceHooks.initLockAndNavigation(prefs, lpparam);
	     }
	   }
	 

	@SuppressWarnings("all")
	@Override
	public void initZygote(IXposedHookZygoteInit.StartupParam startupParam)
	{
		XposedBridge.log("xMIUI: initZygote()");
		modulePath = startupParam.modulePath;
		XposedBridge.log("xMIUI: MODULE_PATH = " + modulePath);
		XposedBridge.log("xMIUI: PACKAGE_NAME = " + packageName);
		prefs = new XSharedPreferences(packageName);
		// Asks XSharedPreferences to make the preferences file world readable, so the hooked
		// processes can read it.
		prefs.makeWorldReadable();
	    // Mirrors the API 23 check in handleLoadPackage, so each level installs these hooks
	    // exactly once, either here or there.
	    if (Build.VERSION.SDK_INT < 23) {
	        HwKeyHook.installHooks(prefs, null);
	        SystemServiceHooks.initVolume(prefs, null);
	      }
	}

}
