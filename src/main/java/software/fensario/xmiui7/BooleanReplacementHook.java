/*
 * Replaces the hooked method's body so that it always returns the shared showNavigationBar flag,
 * whatever its arguments.
 */
package software.fensario.xmiui7;

import static software.fensario.xmiui7.SystemServiceHooks.showNavigationBar;

import de.robv.android.xposed.XC_MethodReplacement;

final class BooleanReplacementHook extends XC_MethodReplacement {

    @Override
    protected Object replaceHookedMethod(MethodHookParam param) {
        return showNavigationBar;
    }

}
