/*
 * Applies the panel option changes carried by the MOD_VOLUME_APPLY broadcast to VolumeMod's static
 * fields while the panel runs. The extras are checked in a fixed order and only the first one
 * present is applied, so a broadcast carrying two changes applies one of them. A change to the
 * notification option or to the page set also calls refreshPanel.
 */
package software.fensario.xmiui7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.robv.android.xposed.XposedBridge;

final class VolumeSettingsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.getAction().equals("software.fensario.xmiui7.MOD_VOLUME_APPLY")) {
			return;
		}
		
		boolean volumeChanged = false;
		
		XposedBridge.log("ACTION_MOD_VOLUME_APPLY: ");
		
		if (intent.hasExtra("use_volume_panels")) {
			
			// No refresh is sent; createVolumePanel checks this flag at the start of each call.
			VolumeMod.useVolumePanels = intent.getBooleanExtra("use_volume_panels", false);
			
			XposedBridge.log("  use volume panels = " + VolumeMod.useVolumePanels);
			XposedBridge.log("\n");
			
		} else if (intent.hasExtra("volume_panel_timeout")) {
			
			// Since hasExtra was checked, the 3000 default applies only when the extra is not an
			// int.
			VolumeMod.panelTimeout = intent.getIntExtra("volume_panel_timeout", 3000);
			
			XposedBridge.log("  volume panel timeout = " + VolumeMod.panelTimeout);
			XposedBridge.log("\n");
			
		} else if (intent.hasExtra("unlink_notification_volume")) {
			
			VolumeMod.unlinkNotificationVolume = intent.getBooleanExtra("unlink_notification_volume", false);
			
			// This branch refreshes directly; volumeChanged is never set here.
			VolumeMod.refreshPanel();
			
			XposedBridge.log("  unlink notification volume = " + VolumeMod.unlinkNotificationVolume);
			XposedBridge.log("\n");
			
		} else if (intent.hasExtra("volume_panels")) {

			String[] volumePanels = intent.getStringArrayExtra("volume_panels");
			
			// If the extra is present but is not a String array, the flags stay as they were, but
			// the refresh below still runs.
			if (volumePanels != null) {
				
				// The flags are cleared first, so the array replaces the whole set: an array of
				// "media" and "alarm" leaves only those two on.
				VolumeMod.ringerPanel = false;
				VolumeMod.notificationPanel = false;
				VolumeMod.mediaPanel = false;
				VolumeMod.alarmPanel = false;
				VolumeMod.callPanel = false;
				VolumeMod.bluetoothPanel = false;
				
				for (int i = 0; i < volumePanels.length; i++) {
					String panelKey = volumePanels[i];
					
					if (panelKey.equals("ringer")) {
						VolumeMod.ringerPanel = true;
						continue;
					}
					
					if (panelKey.equals("notification")) {
						VolumeMod.notificationPanel = true;
						continue;
					}
					
					if (panelKey.equals("media")) {
						VolumeMod.mediaPanel = true;
						continue;
					}
					
					if (panelKey.equals("alarm")) {
						VolumeMod.alarmPanel = true;
						continue;
					}
					
					if (panelKey.equals("call")) {
						VolumeMod.callPanel = true;
						continue;
					}
					
					if (panelKey.equals("bluetooth")) {
						VolumeMod.bluetoothPanel = true;
					}
				}
			}
			
			XposedBridge.log("  ringer volume panel = " + VolumeMod.ringerPanel);
			XposedBridge.log("  notification volume panel = " + VolumeMod.notificationPanel);
			XposedBridge.log("  media volume panel = " + VolumeMod.mediaPanel);
			XposedBridge.log("  alarm volume panel = " + VolumeMod.alarmPanel);
			XposedBridge.log("  call volume panel = " + VolumeMod.callPanel);
			XposedBridge.log("  bluetooth volume panel = " + VolumeMod.bluetoothPanel);
			XposedBridge.log("\n");
			
			volumeChanged = true;
		}
		
		// Only the page-set branch sets volumeChanged.
		if (volumeChanged) {
			VolumeMod.refreshPanel();
		}
	}
}
