/*
 * Applies volume and navigation bar settings to the running system server when apply broadcasts
 * arrive, without a restart. For the volume action it handles one extra per broadcast, checked in
 * a fixed order: it updates the matching field in SystemServiceHooks, writes the new maximum into
 * the shared streamMaxVolumes array and asks the audio service by reflection to rebuild its
 * aliases or stream states. The hardware-key action only updates the navigation bar flag. The
 * volume handling needs the stored audio service and the array filled by StreamVolumeInitHook.
 */
package software.fensario.xmiui7;

import static software.fensario.xmiui7.SystemServiceHooks.alarmMax;
import static software.fensario.xmiui7.SystemServiceHooks.audioService;
import static software.fensario.xmiui7.SystemServiceHooks.bluetoothMax;
import static software.fensario.xmiui7.SystemServiceHooks.callMax;
import static software.fensario.xmiui7.SystemServiceHooks.mediaMax;
import static software.fensario.xmiui7.SystemServiceHooks.notificationsMax;
import static software.fensario.xmiui7.SystemServiceHooks.ringerMax;
import static software.fensario.xmiui7.SystemServiceHooks.showNavigationBar;
import static software.fensario.xmiui7.SystemServiceHooks.streamMaxVolumes;
import static software.fensario.xmiui7.SystemServiceHooks.unlinkNotificationVolume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

final class VolumeApplyReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("software.fensario.xmiui7.MOD_VOLUME_APPLY")) {
			XposedBridge.log("ACTION_MOD_VOLUME_APPLY: ");
			// Extras are tested in this order and only the first one found is handled, so a
			// broadcast carrying both unlink_notification_volume and ringer_volume_max applies
			// only the unlink change.
			if (intent.hasExtra("unlink_notification_volume")) {
				unlinkNotificationVolume = intent.getBooleanExtra("unlink_notification_volume", false);
				XposedBridge.log("  unlink notification volume = "+unlinkNotificationVolume);
				
				// StreamVolumeInitHook repeats this write when updateStreamVolumeAlias is called
				// below, and StreamVolumeAliasHook then points the notification alias at itself or
				// at the ring stream.
				if (unlinkNotificationVolume) {
					streamMaxVolumes[AudioManager.STREAM_NOTIFICATION] = notificationsMax;
				} else {
					streamMaxVolumes[AudioManager.STREAM_NOTIFICATION] = ringerMax;
				}
				
				// Android M and later add the caller's name to updateStreamVolumeAlias.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
					XposedHelpers.callMethod(audioService, "updateStreamVolumeAlias", true);
				else
					XposedHelpers.callMethod(audioService, "updateStreamVolumeAlias", true, "VolumeApplyReceiver");
				
				XposedBridge.log("\n");
			} else if (intent.hasExtra("ringer_volume_max")) {
				// hasExtra was already checked, so the default 7 is used only when the extra is
				// not an int.
				ringerMax = intent.getIntExtra("ringer_volume_max", 7);
				streamMaxVolumes[AudioManager.STREAM_RING] = ringerMax;
				// A notification stream linked to the ringer shares its maximum.
				if (!unlinkNotificationVolume)
					streamMaxVolumes[AudioManager.STREAM_NOTIFICATION] = ringerMax;
				
				// recalculate current volume
				XposedHelpers.callMethod(audioService, "createStreamStates");
				
				XposedBridge.log("    ringer volume max = "+ringerMax);
				XposedBridge.log("\n");
			} else if (intent.hasExtra("notifications_volume_max")) {
				// The field is always updated, but the array only gets it while the stream is
				// unlinked; e.g. linked, with ringer at 7 and a new value of 10, the field becomes
				// 10 and the notification maximum stays 7.
				notificationsMax = intent.getIntExtra("notifications_volume_max", 7);
				
				if (unlinkNotificationVolume) {
					streamMaxVolumes[AudioManager.STREAM_NOTIFICATION] = notificationsMax;
				} else {
					streamMaxVolumes[AudioManager.STREAM_NOTIFICATION] = ringerMax;
				}
				
				// recalculate current volume
				XposedHelpers.callMethod(audioService, "createStreamStates");
				
				XposedBridge.log("    notifications volume max = "+notificationsMax);
				XposedBridge.log("\n");
			} else if (intent.hasExtra("media_volume_max")) {
				// Each remaining branch maps one extra to one stream entry and rebuilds the stream
				// states in the same way.
				mediaMax = intent.getIntExtra("media_volume_max", 15);
				streamMaxVolumes[AudioManager.STREAM_MUSIC] = mediaMax;
				
				// recalculate current volume
				XposedHelpers.callMethod(audioService, "createStreamStates");
				
				XposedBridge.log("    media volume max = "+mediaMax);
				XposedBridge.log("\n");
			} else if (intent.hasExtra("alarm_volume_max")) {
				alarmMax = intent.getIntExtra("alarm_volume_max", 7);
				streamMaxVolumes[AudioManager.STREAM_ALARM] = alarmMax;
				
				// recalculate current volume
				XposedHelpers.callMethod(audioService, "createStreamStates");
				
				XposedBridge.log("    alarm volume max = "+alarmMax);
				XposedBridge.log("\n");
			} else if (intent.hasExtra("call_volume_max")) {
				callMax = intent.getIntExtra("call_volume_max", 7);
				// The voice call maximum lives at the STREAM_VOICE_CALL index of the shared array.
				streamMaxVolumes[AudioManager.STREAM_VOICE_CALL] = callMax;
				
				// recalculate current volume
				XposedHelpers.callMethod(audioService, "createStreamStates");
				
				XposedBridge.log("    call volume max = "+callMax);
				XposedBridge.log("\n");
			} else if (intent.hasExtra("bluetooth_volume_max")) {
				bluetoothMax = intent.getIntExtra("bluetooth_volume_max", 15);
				// The Bluetooth SCO maximum defaults to 15, like media, when the extra is not an
				// int.
				streamMaxVolumes[AudioManager.STREAM_BLUETOOTH_SCO] = bluetoothMax;
				
				// recalculate current volume
				XposedHelpers.callMethod(audioService, "createStreamStates");
				
				XposedBridge.log("    bluetooth volume max = "+bluetoothMax);
				XposedBridge.log("\n");
			}
		} else if (action.equals("software.fensario.xmiui7.MOD_HWKEYS_APPLY")) {
			// Only the stored flag changes; no method of the audio service is called for this
			// action.
			if (intent.hasExtra("show_navigation_bar")) {
				showNavigationBar = intent.getBooleanExtra("show_navigation_bar", false);
				
				XposedBridge.log("    show navigation bar = "+showNavigationBar);
				XposedBridge.log("\n");
			}
		}
	}
}
