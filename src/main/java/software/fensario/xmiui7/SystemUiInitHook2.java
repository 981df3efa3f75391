package software.fensario.xmiui7;

import android.app.Instrumentation;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class SystemUiInitHook2  extends XC_MethodHook
{
	protected void afterHookedMethod(MethodHookParam param)
	{
		ModState.windowManager = param.thisObject;
		ModState.context = (Context) XposedHelpers.getObjectField(ModState.windowManager, "mContext");
		ModState.handler = (Handler) XposedHelpers.getObjectField(ModState.windowManager, "mHandler");
		ModState.systemContext = ViewUtils.getModuleContext(ModState.context);
		ModState.handler.post(new SingleUiEnableTask(this));
		ModState.powerManager = (PowerManager) XposedHelpers.getObjectField(ModState.windowManager, "mPowerManager");
		IntentFilter mediaButtonFilter = new IntentFilter();
		mediaButtonFilter.addAction("software.fensario.xmiui7.MOD_HWKEYS_APPLY");
		ModState.context.registerReceiver(ModState.mediaButtonReceiver, mediaButtonFilter);
		ModState.statusBarService = XposedHelpers.getObjectField(param.thisObject, "mWindowManager");
		ModState.instrumentation = new Instrumentation();
		ModState.lastKeyCode 	= ((WindowManager)ModState.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}
}
