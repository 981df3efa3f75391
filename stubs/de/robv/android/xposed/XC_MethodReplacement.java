// Stand-in for the Xposed framework's XC_MethodReplacement: the replacement's value becomes the result.
package de.robv.android.xposed;

public abstract class XC_MethodReplacement extends XC_MethodHook {
	public XC_MethodReplacement() {
		super();
	}

	@Override
	protected final void beforeHookedMethod(MethodHookParam param) throws Throwable {
		param.setResult(replaceHookedMethod(param));
	}

	protected abstract Object replaceHookedMethod(MethodHookParam param) throws Throwable;
}
