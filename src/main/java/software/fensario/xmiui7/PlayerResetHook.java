/*
 * Before the hooked method runs with rising ringer volume on, resets the volume and drops the held
 * player, so LocalPlayerHook captures the next one.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;

final class PlayerResetHook extends XC_MethodHook {

	@Override
	protected void beforeHookedMethod(MethodHookParam param) {
		if (TelecomHooks.risingRingerVolume) {
			TelecomHooks.resetVolume();
			
			TelecomHooks.ringtonePlayer = null;
		}
	}

}
