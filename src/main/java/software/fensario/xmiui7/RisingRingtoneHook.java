/*
 * Hooks the telecom ringtone player's handleRepeat to start the rising-volume ramp. The before
 * step sets armed only when a ringtone exists, mFirstRingStartTime is still negative and the
 * ringtone is not playing. The after step then takes the ringtone's mLocalPlayer, sets its volume
 * to 0 and schedules message 0 on TelecomHooks.handler after increaseVolumeDelay ms.
 */
package software.fensario.xmiui7;

import android.media.MediaPlayer;
import android.media.Ringtone;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class RisingRingtoneHook extends XC_MethodHook {
    Ringtone ringtone;
    /**
     * These fields carry state from the before step to the after step of the same invocation;
     * initPackage creates one instance for all rings.
     */
    boolean armed;

    protected void afterHookedMethod(final MethodHookParam param) {
        if (TelecomHooks.risingRingerVolume && this.ringtone != null && this.armed) {
            TelecomHooks.ringtonePlayer = (MediaPlayer) XposedHelpers.getObjectField(this.ringtone, "mLocalPlayer");
            if (TelecomHooks.ringtonePlayer != null) {
                TelecomHooks.currentVolume = 0.0f;
                TelecomHooks.ringtonePlayer.setVolume(TelecomHooks.currentVolume, TelecomHooks.currentVolume);
                TelecomHooks.handler.sendEmptyMessageDelayed(0, TelecomHooks.increaseVolumeDelay);
            }
        }
    }

    protected void beforeHookedMethod(final MethodHookParam param) {
        if (TelecomHooks.risingRingerVolume) {
            this.ringtone = (Ringtone) XposedHelpers.getObjectField(param.thisObject, "mRingtone");
            long startTime = XposedHelpers.getLongField(param.thisObject, "mFirstRingStartTime");

            if (this.ringtone != null && startTime < 0L && !this.ringtone.isPlaying()) {
                this.armed = true;
            } else {
                this.armed = false;
            }
        }
    }
}
