/*
 * Skips the hooked method in every case, returning null to its caller before the method runs.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;

final class SuppressDefaultHook extends XC_MethodHook {
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        param.setResult(null);
    }
}
