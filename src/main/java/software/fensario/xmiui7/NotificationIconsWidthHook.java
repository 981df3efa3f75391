/*
 * After the notification icon layout measures itself, this replaces its measured width with a
 * fixed per-icon width times the icon count, keeping the measured height. An empty layout keeps
 * its own measurement.
 */
package software.fensario.xmiui7;

import static de.robv.android.xposed.XposedHelpers.callMethod;
import static software.fensario.xmiui7.ModSystemUI.iconSize;
import static software.fensario.xmiui7.ModSystemUI.maxNotificationIcons;
import static software.fensario.xmiui7.ModSystemUI.maxNotificationIconsEnabled;
import static software.fensario.xmiui7.ModSystemUI.notificationIconsDimensMult;
import static software.fensario.xmiui7.ModSystemUI.iconPadding;

import android.widget.LinearLayout;

import de.robv.android.xposed.XC_MethodHook;

final class NotificationIconsWidthHook extends XC_MethodHook {

    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        LinearLayout notificationIcons = (LinearLayout) param.thisObject;
        int childCount = notificationIcons.getChildCount();
        if (childCount > 0) {
            // With the cap enabled, 7 icons and maxNotificationIcons 5 are measured as 5 icons
            // wide.
            int effectiveChildCount = maxNotificationIconsEnabled ? Math.min(notificationIcons.getChildCount(), maxNotificationIcons) : childCount;
            // A 125 percent multiplier, iconSize 40 and iconPadding 2 give (int)(1.25 * 40) + 4 =
            // 54 per icon.
            int visibleItemWidth = (int) ((notificationIconsDimensMult / 100f) * iconSize) + (2 * iconPadding);
            callMethod(param.thisObject, "setMeasuredDimension", visibleItemWidth * effectiveChildCount, notificationIcons.getMeasuredHeight());
        }
    }

}
