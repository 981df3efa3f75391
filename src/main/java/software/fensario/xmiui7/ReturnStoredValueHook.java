package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XC_MethodReplacement;

/**
 * 
 * Method replacement returning the stored double tap timeout
 *
 */

final class ReturnStoredValueHook extends XC_MethodReplacement {
    
    /**
     * Replaces the hooked method and returns HwKeyHook.doubleTapTimeout as read on each call.
     */
    @Override
    protected Object replaceHookedMethod(MethodHookParam param) throws Throwable {
        return HwKeyHook.doubleTapTimeout;
    }
    
}
