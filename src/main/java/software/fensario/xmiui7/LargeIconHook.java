/*
 * When the icon fix setting is on, shows a notification's large icon bitmap in the row's icon view
 * and makes the hooked method return VISIBLE without running.
 */
package software.fensario.xmiui7;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;

import de.robv.android.xposed.XC_MethodHook;

final class LargeIconHook extends XC_MethodHook {
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        if(ModSystemUI.fixNotificationIcons) {
            StatusBarNotification sbn = (StatusBarNotification)param.args[0];
            ImageView iconView = (ImageView)((View)param.args[1]).findViewById(android.R.id.icon);
            String pkg = sbn.getPackageName();
            Notification n = sbn.getNotification();
            Bitmap iconBitmap = n.largeIcon;
            // Returns without changes, so the original method runs, when there is no large icon or
            // no icon view, or when the notification comes from the call or telephony packages.
            if(iconBitmap==null || iconView==null || "com.android.incallui".equals(pkg) || "com.android.phone".equals(pkg) || "com.android.server.telecom".equals(pkg))
                return;
            iconView.setImageDrawable(new BitmapDrawable(ModSystemUI.context.getResources(), iconBitmap));
            iconView.setBackground(null);
            param.setResult(View.VISIBLE);
        }
    }
}
