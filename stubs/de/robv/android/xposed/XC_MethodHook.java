// Stand-in for the Xposed framework's XC_MethodHook (the framework is not served by any registry).
package de.robv.android.xposed;

import java.lang.reflect.Member;

public abstract class XC_MethodHook {
	public static final int PRIORITY_DEFAULT = 50;
	public static final int PRIORITY_HIGHEST = 10000;
	public final int priority;

	public XC_MethodHook() {
		this(PRIORITY_DEFAULT);
	}

	public XC_MethodHook(int priority) {
		this.priority = priority;
	}

	protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
	}

	protected void afterHookedMethod(MethodHookParam param) throws Throwable {
	}

	/** What a hooked call hands to its callbacks. */
	public static class MethodHookParam {
		public Member method;
		public Object thisObject;
		public Object[] args;
		private Object result;
		public boolean returnEarly;

		public Object getResult() {
			return result;
		}

		/** Setting a result in a before-callback skips the original method. */
		public void setResult(Object result) {
			this.result = result;
			this.returnEarly = true;
		}
	}
}
