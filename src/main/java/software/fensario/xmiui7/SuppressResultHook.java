package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;

final class SuppressResultHook extends XC_MethodHook {
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        param.setResult(null);
    }
}
