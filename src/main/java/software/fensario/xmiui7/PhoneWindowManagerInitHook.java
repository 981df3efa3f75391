/*
 * After the hooked object is constructed, reflection copies its context, handler, power manager
 * and window manager into HwKeyHook's static fields. The hook also derives a second context
 * through ViewUtils.getModuleContext and posts a SingleUiEnableTask to that handler. It registers
 * HwKeyHook's shared receiver for the module's hardware-key apply action and stores the default
 * display height. The handler is read before anything is posted to it, and the context before the
 * receiver is registered.
 */
package software.fensario.xmiui7;

import android.app.Instrumentation;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class PhoneWindowManagerInitHook extends XC_MethodHook
{
	protected void afterHookedMethod(MethodHookParam param)
	{
		HwKeyHook.phoneWindowManager = param.thisObject;
		HwKeyHook.context = (Context) XposedHelpers.getObjectField(HwKeyHook.phoneWindowManager, "mContext");
		HwKeyHook.handler = (Handler) XposedHelpers.getObjectField(HwKeyHook.phoneWindowManager, "mHandler");
		HwKeyHook.systemContext = ViewUtils.getModuleContext(HwKeyHook.context);
		HwKeyHook.handler.post(new SingleUiEnableTask(this));
		HwKeyHook.powerManager = (PowerManager) XposedHelpers.getObjectField(HwKeyHook.phoneWindowManager, "mPowerManager");
		IntentFilter filter = new IntentFilter();
		filter.addAction("software.fensario.xmiui7.MOD_HWKEYS_APPLY");
		HwKeyHook.context.registerReceiver(HwKeyHook.broadcastReceiver, filter);
		HwKeyHook.windowManager = XposedHelpers.getObjectField(param.thisObject, "mWindowManager");
		HwKeyHook.instrumentation = new Instrumentation();
		HwKeyHook.screenHeight = ((WindowManager)HwKeyHook.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}
}
