/*
 * Forces the first argument to false before the hooked call runs: for the extra signal view when
 * the show setting is 1, and for the main cluster view when it is 2.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;

final class ArgFalseHook extends XC_MethodHook {
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        if(ModSystemUI.signalClusterShow==1 && param.thisObject==ModSystemUI.signalExtraView)
            param.args[0] = false;
        else if(ModSystemUI.signalClusterShow==2 && param.thisObject==ModSystemUI.signalClusterView)
            param.args[0] = false;
    }
}
