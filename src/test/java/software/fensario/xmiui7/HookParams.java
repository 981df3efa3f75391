package software.fensario.xmiui7;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.robv.android.xposed.XC_MethodHook;

import java.util.ArrayList;
import java.util.List;

/** What the framework hands to a hook, and a handler that keeps what the hooks post. */
final class HookParams {
	static XC_MethodHook.MethodHookParam param(Object thisObject, Object... args) {
		XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
		param.thisObject = thisObject;
		param.args = args;
		return param;
	}

	static final class RecordingHandler extends Handler {
		final List<Runnable> posted = new ArrayList<>();

		RecordingHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			posted.add(msg.getCallback());
			return true;
		}

		Runnable last() {
			return posted.isEmpty() ? null : posted.get(posted.size() - 1);
		}
	}
}
