package software.fensario.xmiui7;

import android.view.View;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class BatteryInfoBeforeHook extends XC_MethodHook {
    protected void beforeHookedMethod(MethodHookParam param) {
        if (ModKeyguard.showNextAlarm) {
        	if (XposedHelpers.getBooleanField(param.thisObject, "mShowBatteryInfo")) {
        		ModKeyguard.widgetContainer.setVisibility(View.INVISIBLE);
                ModKeyguard.dateView.setVisibility(View.VISIBLE);
                ModKeyguard.widgetContainer.clearAnimation();
                ModKeyguard.dateView.clearAnimation();
                ModKeyguard.dateView.removeCallbacks(ModKeyguard.transitionRunnable);
                ModKeyguard.dateView.postDelayed(ModKeyguard.transitionRunnable, 2000);
        	} else {
        		ModKeyguard.widgetContainer.setVisibility(View.VISIBLE);
                ModKeyguard.dateView.setVisibility(View.INVISIBLE);
        	}
        	param.setResult(0);
        }
    }
}
