/*
 * Runs before updateStreamVolumeAlias, takes the audio service's static MAX_STREAM_VOLUME array
 * and writes the configured maximums for the ring, notification, alarm, music, voice call and
 * Bluetooth SCO streams into it.
 */
package software.fensario.xmiui7;

import android.media.AudioManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

// hook to fill MAX_STREAM_VOLUME with the configured maximums
final class StreamVolumeInitHook extends XC_MethodHook {

    @Override
    protected void beforeHookedMethod(MethodHookParam param) {
        // Keeps the array reference itself, so writes here and later in VolumeApplyReceiver change
        // the service's own maximums; audioServiceClass must already be set by initVolume.
        SystemServiceHooks.streamMaxVolumes = (int[]) XposedHelpers.getStaticObjectField(SystemServiceHooks.audioServiceClass, "MAX_STREAM_VOLUME");
        // A notification stream linked to the ringer shares the ringer maximum.
        if (SystemServiceHooks.unlinkNotificationVolume) {
            SystemServiceHooks.streamMaxVolumes[AudioManager.STREAM_NOTIFICATION] = SystemServiceHooks.notificationsMax;
        } else {
            SystemServiceHooks.streamMaxVolumes[AudioManager.STREAM_NOTIFICATION] = SystemServiceHooks.ringerMax;
        }
        SystemServiceHooks.streamMaxVolumes[AudioManager.STREAM_RING] = SystemServiceHooks.ringerMax;
        SystemServiceHooks.streamMaxVolumes[AudioManager.STREAM_ALARM] = SystemServiceHooks.alarmMax;
        SystemServiceHooks.streamMaxVolumes[AudioManager.STREAM_MUSIC] = SystemServiceHooks.mediaMax;
        SystemServiceHooks.streamMaxVolumes[AudioManager.STREAM_VOICE_CALL] = SystemServiceHooks.callMax;
        SystemServiceHooks.streamMaxVolumes[AudioManager.STREAM_BLUETOOTH_SCO] = SystemServiceHooks.bluetoothMax;
    }
}
