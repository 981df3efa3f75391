/*
 * Handles the keyguard apply broadcast by copying its optional time_pin extra into the shared
 * keyguardTimePin flag that TimeOffsetHook reads.
 */
package software.fensario.xmiui7;

import static software.fensario.xmiui7.SystemServiceHooks.keyguardTimePin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class KeyguardApplyReceiver extends BroadcastReceiver {

    final LockSettingsReceiverHook registerHook;

    KeyguardApplyReceiver(LockSettingsReceiverHook registerHook) {
        super();
        this.registerHook = registerHook;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (action.equals("software.fensario.xmiui7.MOD_KEYGUARD_APPLY")) {
            // Without the extra, the flag keeps its previous value instead of resetting to false,
            // so other keyguard intents leave it alone.
            if (intent.hasExtra("time_pin")) {
                keyguardTimePin = intent.getBooleanExtra("time_pin", false);
            }
        }
    }
}
