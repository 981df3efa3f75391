// Stand-in for the Xposed framework's XC_LoadPackage: what a loaded package hands to the module.
package de.robv.android.xposed.callbacks;

public abstract class XC_LoadPackage {
	public static class LoadPackageParam {
		public String packageName;
		public ClassLoader classLoader;
	}
}
