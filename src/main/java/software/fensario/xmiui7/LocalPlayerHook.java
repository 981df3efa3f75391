/*
 * After the hooked method runs with rising ringer volume on, takes the ringtone MediaPlayer from
 * mLocalPlayer if none is held yet. It mutes that player and starts the TimerHandler loop that
 * raises it step by step. ringtonePlayer stays set until PlayerResetHook clears it, so each ring
 * starts one loop.
 */
package software.fensario.xmiui7;

import android.media.MediaPlayer;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class LocalPlayerHook extends XC_MethodHook {

	@Override
	protected void afterHookedMethod(MethodHookParam param) {
		if (TelecomHooks.risingRingerVolume && TelecomHooks.ringtonePlayer == null) {
			TelecomHooks.ringtonePlayer = (MediaPlayer) XposedHelpers.getObjectField(param.thisObject, "mLocalPlayer");
			
			if (TelecomHooks.ringtonePlayer != null) {
				TelecomHooks.currentVolume = 0f;
				TelecomHooks.ringtonePlayer.setVolume(TelecomHooks.currentVolume, TelecomHooks.currentVolume);
				
				TelecomHooks.handler.sendEmptyMessageDelayed(0, 
						TelecomHooks.increaseVolumeDelay);
			}
		}
	}

}
