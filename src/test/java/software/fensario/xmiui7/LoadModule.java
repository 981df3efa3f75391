/*
 * Loads the module without a device by making the framework's calls in order: zygote init once,
 * then for each name in PACKAGES the resource hook followed by the load-package hook. Every
 * package gets a fresh XResources wrapping this app's resources, plus the test class loader, so
 * the hooks see this APK's classes whatever package name they are given. SystemServerTest calls
 * load to check that preferences saved by the screens reach the module's static state.
 */
package software.fensario.xmiui7;

import android.app.Application;
import android.content.res.XResources;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Does the framework's part and no more: reads assets/xposed_init, creates the class it names and
 * hands it the zygote, then each host package's resources and classes. Run with -Dtest=LoadModule.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadModule {
	/**
	 * The package names handed to the hooks, in this order, with the module's own package last.
	 */
	static final String[] PACKAGES = {"android", "com.android.systemui", "com.miui.home", "com.android.keyguard",
			"com.android.server.telecom", "com.android.phone", "com.android.settings", "software.fensario.xmiui7"};

	/** Loads the module as Xposed does and returns it. */
	static Object load(Application app) throws Throwable {
		// Points XSharedPreferences at this app's shared_prefs directory, so preferences written
		// by the settings screens earlier in a test are the ones the hooks read.
		System.setProperty("xsharedpreferences.dir", new File(app.getApplicationInfo().dataDir, "shared_prefs").getPath());
		String className;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open("xposed_init")))) {
			// Only the first line of xposed_init is used. An empty file makes readLine return
			// null, and the trim then throws.
			className = in.readLine().trim();
		}
		XposedBridge.log("Loading class " + className);
		// The named class needs a no-argument constructor. It is cast to all three hook interfaces
		// below, so it must implement each of them.
		Object module = Class.forName(className).getDeclaredConstructor().newInstance();
		IXposedHookZygoteInit.StartupParam startup = new IXposedHookZygoteInit.StartupParam();
		startup.modulePath = app.getApplicationInfo().sourceDir;
		((IXposedHookZygoteInit) module).initZygote(startup);
		for (String packageName : PACKAGES) {
			XposedBridge.log("--- " + packageName);
			XC_InitPackageResources.InitPackageResourcesParam resparam = new XC_InitPackageResources.InitPackageResourcesParam();
			resparam.packageName = packageName;
			resparam.res = new XResources(app.getResources());
			XC_LoadPackage.LoadPackageParam lpparam = new XC_LoadPackage.LoadPackageParam();
			lpparam.packageName = packageName;
			lpparam.classLoader = LoadModule.class.getClassLoader();
			// A failure in one package's hook is logged and the loop goes on, so later packages
			// still get their calls.
			try {
				((IXposedHookInitPackageResources) module).handleInitPackageResources(resparam);
			} catch (Throwable t) {
				XposedBridge.log(t);
			}
			try {
				((IXposedHookLoadPackage) module).handleLoadPackage(lpparam);
			} catch (Throwable t) {
				XposedBridge.log(t);
			}
		}
		return module;
	}

	@Test
	public void loadModule() throws Throwable {
		load(RuntimeEnvironment.getApplication());
		// Prints the keys of XposedBridge.hookedMethods, which shows the methods the hooks
		// registered.
		XposedBridge.log("hooked: " + XposedBridge.hookedMethods.keySet());
	}
}
