/*
 * Runs each time the launcher layout is inflated. It saves the application context in
 * LauncherModule and registers the shared apply receiver for the MOD_LAUNCHER_APPLY action. When
 * the hide option is set, it also hides the hotseat view by id.
 */
package software.fensario.xmiui7;

import android.content.IntentFilter;
import android.view.View;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

final class LauncherLayoutHook extends XC_LayoutInflated {
	final boolean hideHotseat;
	final int hotseatId;
	
	LauncherLayoutHook(boolean hideHotseat, int hotseatId) {
		this.hideHotseat = hideHotseat;
		this.hotseatId = hotseatId;
	}
	
	@Override
	public void handleLayoutInflated(LayoutInflatedParam liparam) {
		LauncherModule.appContext = liparam.view.getContext().getApplicationContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction("software.fensario.xmiui7.MOD_LAUNCHER_APPLY");
		LauncherModule.appContext.registerReceiver(LauncherModule.applyReceiver, filter);
		if (hideHotseat) {
			// The findViewById result is used without a check, so the hotseat id must exist in the
			// inflated layout.
			liparam.view.findViewById(hotseatId).setVisibility(View.GONE);
		}
		
		XposedBridge.log("\n");
	}
}
