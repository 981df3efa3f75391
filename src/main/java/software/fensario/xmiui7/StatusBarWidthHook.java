/*
 * After a notification icon layout measures itself, this resizes it only when its mStatusBar field
 * is the shared panelContainer. The measured width becomes a fixed per-icon width times the number
 * of children, and the measured height is kept. Unlike NotificationIconsWidthHook, it applies no
 * maximum icon count.
 */
package software.fensario.xmiui7;

import static de.robv.android.xposed.XposedHelpers.callMethod;
import static de.robv.android.xposed.XposedHelpers.getObjectField;
import static software.fensario.xmiui7.ModSystemUI.iconSize;
import static software.fensario.xmiui7.ModSystemUI.notificationIconsDimensMult;
import static software.fensario.xmiui7.ModSystemUI.panelContainer;
import static software.fensario.xmiui7.ModSystemUI.iconPadding;

import android.view.ViewGroup;

import de.robv.android.xposed.XC_MethodHook;

final class StatusBarWidthHook extends XC_MethodHook {

    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        if (getObjectField(param.thisObject, "mStatusBar") == panelContainer) {

            ViewGroup notificationIcons = (ViewGroup) param.thisObject;
            if (notificationIcons.getChildCount() > 0) {
                // The per-icon width is the scaled icon size, truncated to an int, plus padding on
                // both sides.
                int visibleItemWidth = (int) ((notificationIconsDimensMult / 100f) * iconSize) + (2 * iconPadding);
                callMethod(param.thisObject, "setMeasuredDimension", visibleItemWidth * notificationIcons.getChildCount(), notificationIcons.getMeasuredHeight());
            }
        }
    }

}
