// Stand-in for the Xposed framework's zygote entry point.
package de.robv.android.xposed;

public interface IXposedHookZygoteInit {
	void initZygote(StartupParam startupParam) throws Throwable;

	class StartupParam {
		/** Path of the module's apk. */
		public String modulePath;
	}
}
