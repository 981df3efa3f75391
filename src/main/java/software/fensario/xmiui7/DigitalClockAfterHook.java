/*
 * After the hooked method, takes the view in the mDigitalClock field and hides the widget box that
 * DateViewAfterHook added under widgetContainerResId. When the time-pin option is on, it also
 * forces the clock visible.
 */
package software.fensario.xmiui7;

import android.view.View;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class DigitalClockAfterHook extends XC_MethodHook {
    protected void afterHookedMethod(MethodHookParam param) {
        View digitalClock = (View) XposedHelpers.getObjectField(param.thisObject, "mDigitalClock");
        if (digitalClock != null) {
        	View container = digitalClock.findViewById(ModKeyguard.widgetContainerResId);
        	if (container != null) {
        		container.setVisibility(View.GONE);
        	}
            if (ModKeyguard.timePin) digitalClock.setVisibility(View.VISIBLE);
        }
    }
}
