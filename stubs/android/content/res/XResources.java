// Stand-in for the Xposed framework's XResources: keeps the replacements and layout hooks a module
// puts on a package's resources, keyed "package:type/name"; no host resources are changed here.
package android.content.res;

import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import java.util.LinkedHashMap;
import java.util.Map;

public class XResources extends Resources {
	public final Map<String, Object> replacements = new LinkedHashMap<>();
	public final Map<String, XC_LayoutInflated> layoutHooks = new LinkedHashMap<>();

	/** The host package's resources, with the module's replacements kept beside them. */
	@SuppressWarnings("deprecation")
	public XResources(Resources base) {
		super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
	}

	public void setReplacement(String pkg, String type, String name, Object replacement) {
		replacements.put(pkg + ":" + type + "/" + name, replacement);
	}

	public void hookLayout(String pkg, String type, String name, XC_LayoutInflated callback) {
		layoutHooks.put(pkg + ":" + type + "/" + name, callback);
	}

	/** An id in the 0x7e package, which no apk uses, made from the name. */
	public static int getFakeResId(String resName) {
		return 0x7e000000 | (resName.hashCode() & 0x00ffffff);
	}
}
