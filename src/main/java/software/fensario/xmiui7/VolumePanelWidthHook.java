/*
 * When volume panels are enabled, widens the window of the hooked object's mView to 360 dp. It
 * does so only if that view is tagged volume_panel, and it pushes the new layout through the
 * WindowManager.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

/**
 * 
 * Hook for setting volume panel width
 *
 */

final class VolumePanelWidthHook extends XC_MethodHook {
    
    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        if (VolumeMod.useVolumePanels) {
            View v = (View) XposedHelpers.getObjectField(param.thisObject, "mView");
            if (null != v) {
                Object t = v.getTag();
                if (null != t && ((String)t).equals("volume_panel")) {
                    WindowManager.LayoutParams params = 
                            (WindowManager.LayoutParams) v.getLayoutParams();
                    // dpToPx scales by screen density; at density 2.0 this is 720 pixels.
                    params.width = ViewUtils.dpToPx(VolumeMod.context, 360);
                    WindowManager windowManager = (WindowManager) VolumeMod.context.getSystemService(Context.WINDOW_SERVICE);
                    // Changing params alone does not resize an attached window; updateViewLayout
                    // applies the change.
                    windowManager.updateViewLayout(v, params);
                }
            }
        }
    }

}
