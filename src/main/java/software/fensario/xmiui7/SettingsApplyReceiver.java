/*
 * Receives the settings apply broadcast and, when it carries a restart extra, ends the current
 * process so the app starts again with fresh state.
 */
package software.fensario.xmiui7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import de.robv.android.xposed.XposedBridge;

final class SettingsApplyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("software.fensario.xmiui7.MOD_SETTINGS_APPLY")) {
			XposedBridge.log("ACTION_MOD_SETTINGS_APPLY: ");
			// Only the presence of the extra matters; its value is never read.
			if (intent.hasExtra("restart")) {
				XposedBridge.log("  restarting Settings");
				try {
					// If exiting throws, the error is logged and the process sends a kill signal
					// to itself instead.
					System.exit(0);
				} catch (Throwable t) {
					XposedBridge.log(t);
					// fall back to killing the own process
					Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
				}
				XposedBridge.log("\n");
			}
		}
	}
}
