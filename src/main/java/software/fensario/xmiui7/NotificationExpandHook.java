/*
 * After the hooked click handler returns, this lets a plain click expand a notification. It acts
 * only when expandNotificationsByClick is set, the keyguard is not showing and the original
 * returned false. It then looks for the entry whose row is the clicked view's parent. If that
 * entry is expandable and not yet user-expanded, it is expanded through the panel's expand helper,
 * marked as user-expanded, and the click is reported as handled by returning true.
 */
package software.fensario.xmiui7;

import static de.robv.android.xposed.XposedHelpers.callMethod;
import static de.robv.android.xposed.XposedHelpers.getObjectField;
import static software.fensario.xmiui7.ModSystemUI.appNotificationPanel;
import static software.fensario.xmiui7.ModSystemUI.expandNotificationsByClick;
import static software.fensario.xmiui7.ModSystemUI.statusBar;

import android.view.View;

import de.robv.android.xposed.XC_MethodHook;

import java.util.ArrayList;

final class NotificationExpandHook extends XC_MethodHook {

    @Override
    protected void afterHookedMethod(MethodHookParam param) {

        if (expandNotificationsByClick) {

            View row = (View) ((View) param.args[0]).getParent();
            Boolean isUnderKeyguard = (Boolean) callMethod(statusBar, "isUnderKeyguard");
            if (!isUnderKeyguard && !(Boolean) param.getResult())
            {
                Object notificationData = getObjectField(param.thisObject, "mNotificationData");

                ArrayList<?> entries = (ArrayList<?>) getObjectField(notificationData, "mEntries");
                for (int i = 0; i < entries.size(); i++) {

                    Object entry = entries.get(i);
                    View entryRow = (View) getObjectField(entry, "row");

                    // Rows are matched by identity, and the loop stops at the first match whether
                    // or not that entry gets expanded.
                    if (entryRow == row) {

                        if ((Boolean) callMethod(entry, "expandable") && !((Boolean) callMethod(entry, "userExpanded"))) {

                            Object mExpandHelper = getObjectField(appNotificationPanel, "mExpandHelper");
                            callMethod(mExpandHelper, "onClick", row);
                            callMethod(entry, "setUserExpanded", true);

                            param.setResult(true);
                        }
                        break;
                    }
                }
            }
        }
    }

}
