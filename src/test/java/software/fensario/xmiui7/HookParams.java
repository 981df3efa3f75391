/*
 * Lets tests call hook methods directly, by building the parameter object a hook receives and by
 * capturing what hooks post or look up.
 */
package software.fensario.xmiui7;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.robv.android.xposed.XC_MethodHook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the framework hands to a hook, and a handler that keeps what the hooks post. */
final class HookParams {
	/**
	 * The varargs become args as given. No result is set, so getResult() stays null until a hook
	 * sets one.
	 */
	static XC_MethodHook.MethodHookParam param(Object thisObject, Object... args) {
		XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
		param.thisObject = thisObject;
		param.args = args;
		return param;
	}

	/** A host app's resources: the ids it names, by name, over this app's resources. */
	static class NamedResources extends Resources {
		final Map<String, Integer> ids = new HashMap<>();

		@SuppressWarnings("deprecation")
		NamedResources(Resources base, Object... namesAndIds) {
			super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
			// The arguments alternate name and id; a repeated name keeps the last id.
			for (int i = 0; i < namesAndIds.length; i += 2)
				ids.put((String) namesAndIds[i], (Integer) namesAndIds[i + 1]);
		}

		@Override
		public int getIdentifier(String name, String type, String pkg) {
			Integer id = ids.get(name);
			// The map is keyed by name alone, so type and package are ignored for mapped names.
			return id != null ? id : super.getIdentifier(name, type, pkg);
		}
	}

	static final class RecordingHandler extends Handler {
		final List<Runnable> posted = new ArrayList<>();

		RecordingHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			// post() arrives here. Only the Runnable is kept and nothing runs, so tests run the
			// tasks themselves.
			posted.add(msg.getCallback());
			return true;
		}

		Runnable last() {
			return posted.isEmpty() ? null : posted.get(posted.size() - 1);
		}
	}
}
