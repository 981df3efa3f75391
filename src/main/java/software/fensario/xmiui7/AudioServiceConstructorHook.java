/*
 * Runs before the audio service constructor, storing the instance in SystemServiceHooks for later
 * reflective calls and registering the shared receiver for the volume and hardware-key apply
 * actions on the Context passed as the constructor's first argument.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.content.IntentFilter;

import de.robv.android.xposed.XC_MethodHook;

final class AudioServiceConstructorHook extends XC_MethodHook {

	@Override
	protected void beforeHookedMethod(MethodHookParam param) {
		SystemServiceHooks.audioService = param.thisObject;
		Context context = (Context) param.args[0];
		IntentFilter filter = new IntentFilter();
		filter.addAction("software.fensario.xmiui7.MOD_VOLUME_APPLY");
		filter.addAction("software.fensario.xmiui7.MOD_HWKEYS_APPLY");
		context.registerReceiver(SystemServiceHooks.receiver, filter);
	}
}
