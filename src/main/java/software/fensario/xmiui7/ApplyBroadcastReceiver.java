/*
 * Ends the current process when it receives the MOD_LAUNCHER_APPLY action. If System.exit throws,
 * it logs the error and sends SIGKILL to its own pid instead.
 */
package software.fensario.xmiui7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import de.robv.android.xposed.XposedBridge;

final class ApplyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("software.fensario.xmiui7.MOD_LAUNCHER_APPLY")) {
			XposedBridge.log("ACTION_MOD_LAUNCHER_APPLY: ");
			XposedBridge.log("\n");

			try {
				System.exit(0);
			} catch (Throwable e) {
				XposedBridge.log(e);
				Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
			}
		}
	}
}
