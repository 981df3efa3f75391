/*
 * Replaces a hooked method so the original body never runs and the call always yields
 * Boolean.TRUE; the constructor only stores the given xMIUI instance.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XC_MethodReplacement;

/**
 * 
 * Method replacement that always returns true.
 * 
 */ 

class ReturnTrueHook extends XC_MethodReplacement {
    
    final xMIUI miui;

    ReturnTrueHook(xMIUI instance) {
        this.miui = instance;
    }

    @Override
    protected Object replaceHookedMethod(MethodHookParam param) throws Throwable {
        return Boolean.TRUE;
    }

}
