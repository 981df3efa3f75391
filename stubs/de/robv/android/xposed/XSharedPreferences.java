// Stand-in for the Xposed framework's XSharedPreferences: reads another package's SharedPreferences
// XML file, /data/data/<package>/shared_prefs/<package>_preferences.xml, or that file name in the
// folder the system property "xsharedpreferences.dir" names.
package de.robv.android.xposed;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class XSharedPreferences {
	private final File file;
	private Map<String, Object> map = new HashMap<>();

	public XSharedPreferences(String packageName) {
		String dir = System.getProperty("xsharedpreferences.dir", "/data/data/" + packageName + "/shared_prefs");
		file = new File(dir, packageName + "_preferences.xml");
		reload();
	}

	public boolean makeWorldReadable() {
		return file.exists() && file.setReadable(true, false);
	}

	/** Reads the file again; a missing or unreadable file leaves no values. */
	@SuppressWarnings("unchecked")
	public synchronized void reload() {
		Map<String, Object> values = new HashMap<>();
		if (file.canRead()) {
			try (InputStream in = new FileInputStream(file)) {
				values = (Map<String, Object>) (Map<String, ?>) XmlUtils.readMapXml(in);
			} catch (Exception e) {
				XposedBridge.log("XSharedPreferences: cannot read " + file + ": " + e);
			}
		}
		map = values;
	}

	public synchronized boolean getBoolean(String key, boolean defValue) {
		Object v = map.get(key);
		return v != null ? (Boolean) v : defValue;
	}

	public synchronized int getInt(String key, int defValue) {
		Object v = map.get(key);
		return v != null ? (Integer) v : defValue;
	}

	public synchronized String getString(String key, String defValue) {
		Object v = map.get(key);
		return v != null ? (String) v : defValue;
	}

	@SuppressWarnings("unchecked")
	public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
		Object v = map.get(key);
		return v != null ? (Set<String>) v : defValues;
	}
}
