/*
 * When the first argument equals this module's package name, the hooked method returns true
 * without running; other arguments pass through.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;

final class BindWidgetPermissionHook extends XC_MethodHook {

    @Override
    protected void beforeHookedMethod(MethodHookParam param) {
        String arg = (String) param.args[0];
        if (arg != null && arg.equals("software.fensario.xmiui7")) {

            param.setResult(true);
        }
    }

}
