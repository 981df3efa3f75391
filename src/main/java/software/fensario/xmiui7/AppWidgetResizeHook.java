package software.fensario.xmiui7;

import android.appwidget.AppWidgetProviderInfo;

import de.robv.android.xposed.XC_MethodHook;

final class AppWidgetResizeHook extends XC_MethodHook {

	@Override
	protected void afterHookedMethod(MethodHookParam param) {
		((AppWidgetProviderInfo) param.getResult()).resizeMode = (AppWidgetProviderInfo.RESIZE_HORIZONTAL | AppWidgetProviderInfo.RESIZE_VERTICAL);
	}
	
}
