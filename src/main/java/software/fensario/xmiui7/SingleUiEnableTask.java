/*
 * Runnable that sets the global setting "single_ui_on_off" to 1 through HwKeyHook.context's
 * content resolver; it stores owner but never reads it.
 */
package software.fensario.xmiui7;

import android.provider.Settings;

class SingleUiEnableTask implements Runnable
{
	final PhoneWindowManagerInitHook owner;

	SingleUiEnableTask(PhoneWindowManagerInitHook owner)
	{
		this.owner = owner;
	}

	@SuppressWarnings("all")
	public void run()
	{
		Settings.Global.putInt(HwKeyHook.context.getContentResolver(), "single_ui_on_off", 1);
	}
}
