/*
 * Runs after updateStreamVolumeAlias and points the notification stream either at itself or at the
 * ring stream, following the unlink flag, while setting its entry in the shared maximums array to
 * the matching configured value.
 */
package software.fensario.xmiui7;

import android.media.AudioManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

// hook to set a new value in streamVolumeAlias
final class StreamVolumeAliasHook extends XC_MethodHook {

    @Override
    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) {
        // This is the service's own array object, so writing to it changes the live aliases.
        int[] streamAliases = (int[]) XposedHelpers.getObjectField(param.thisObject, "mStreamVolumeAlias");
        if (SystemServiceHooks.unlinkNotificationVolume) {
            streamAliases[AudioManager.STREAM_NOTIFICATION] = AudioManager.STREAM_NOTIFICATION;
            // streamMaxVolumes has been filled by StreamVolumeInitHook, which runs before the same
            // method.
            SystemServiceHooks.streamMaxVolumes[AudioManager.STREAM_NOTIFICATION] = SystemServiceHooks.notificationsMax;
        } else {
            streamAliases[AudioManager.STREAM_NOTIFICATION] = AudioManager.STREAM_RING;
            SystemServiceHooks.streamMaxVolumes[AudioManager.STREAM_NOTIFICATION] = SystemServiceHooks.ringerMax;
        }
    }
}
