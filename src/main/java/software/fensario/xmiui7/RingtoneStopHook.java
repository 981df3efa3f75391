/*
 * Before handleStop runs, it cancels pending volume steps and restores full volume when rising
 * volume is enabled.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;

final class RingtoneStopHook extends XC_MethodHook {
    protected void beforeHookedMethod(final MethodHookParam param) {
        if (TelecomHooks.risingRingerVolume) {
            TelecomHooks.resetVolume();
        }
    }
}
