package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;

/**
 * 
 * Hook for resetting current shown stream
 *
 */

final class ResetStreamHook extends XC_MethodHook {
    
    /**
     * Runs before the hooked method. -1 marks that no stream is shown.
     */
    @Override
    protected void beforeHookedMethod(MethodHookParam param) {
        VolumeMod.shownStream = -1;
    }

}
