package software.fensario.xmiui7;

import android.provider.Settings;

class SingleUiEnableTask implements Runnable
{
	final SystemUiInitHook2 owner;

	SingleUiEnableTask(SystemUiInitHook2 owner)
	{
		this.owner = owner;
	}

	@SuppressWarnings("all")
	public void run()
	{
		Settings.Global.putInt(HwKeyHook.context.getContentResolver(), "single_ui_on_off", 1);
	}
}
