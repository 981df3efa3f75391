/*
 * Broadcast receiver that changes telecom settings at runtime. For its one custom action, it
 * copies a single setting from the intent extras into the static fields of TelecomHooks. The hooks
 * and the proximity listener then use the new value on their next event. Extras are tested in a
 * fixed order and only the first one present is applied, so an intent carrying several extras
 * changes just one setting. The restart extra ends the host process instead of changing a setting.
 */
package software.fensario.xmiui7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import de.robv.android.xposed.XposedBridge;

final class ModContactsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("software.fensario.xmiui7.MOD_CONTACTS_APPLY")) {
            XposedBridge.log("ACTION_MOD_CONTACTS_APPLY: ");
            if (intent.hasExtra("restart")) {
                XposedBridge.log("  restarting telecom service");
                try {
                    // If System.exit throws, the process sends itself SIGKILL as a fallback.
                    System.exit(0);
                } catch (Throwable t) {
                    XposedBridge.log(t);
                    Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
                }
                XposedBridge.log("\n");
            } else if (intent.hasExtra("audio_route")) {
                TelecomHooks.audioRouteByProximity = intent.getBooleanExtra("audio_route", false);
                XposedBridge.log("  audio route by proximity sensor = " + TelecomHooks.audioRouteByProximity);
                XposedBridge.log("\n");
            } else if (intent.hasExtra("call_answer")) {
                TelecomHooks.answerByProximity = intent.getBooleanExtra("call_answer", false);
                // The delay is in ms, compared against elapsedRealtime differences, and defaults
                // to 500 when absent, the same default initPackage uses.
                TelecomHooks.proximityDelay = intent.getIntExtra("delay", 500);
                XposedBridge.log("  call answer by proximity sensor = " + TelecomHooks.answerByProximity);
                XposedBridge.log("  call answer by proximity sensor delay = " + TelecomHooks.proximityDelay);
                XposedBridge.log("\n");
            } else if (intent.hasExtra("rising_ringer_volume")) {
                TelecomHooks.risingRingerVolume = intent.getBooleanExtra("rising_ringer_volume", false);
                XposedBridge.log("  rising ringer volume = " + TelecomHooks.risingRingerVolume);
                XposedBridge.log("\n");
            } else if (intent.hasExtra("rising_ringer_volume_time")) {
                TelecomHooks.risingRingerVolumeTime = intent.getIntExtra("rising_ringer_volume_time", 15);
                // Seconds times 1000, divided by 20, gives the ms between the 0.05 volume steps of
                // raiseVolumeStep, so 20 steps span the whole time. For example, 15 s gives 750 ms
                // per step.
                TelecomHooks.increaseVolumeDelay = TelecomHooks.risingRingerVolumeTime * 1000 / 20;
                XposedBridge.log("  rising ringer volume time = " + TelecomHooks.risingRingerVolumeTime);
                XposedBridge.log("  mIncreaseVolumeDelay = " + TelecomHooks.increaseVolumeDelay);
                XposedBridge.log("\n");
            }
        }
    }
}
