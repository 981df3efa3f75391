/*
 * Brings the most recent other app to the front. It resolves the home launcher package, takes up
 * to five running tasks, skips the first one and picks the first later task whose top activity is
 * neither the launcher nor com.android.systemui. If none is found, it shows a short toast instead.
 */
package software.fensario.xmiui7;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.List;

/**
 * 
 * Task for switching between two recent used tasks.
 * 
 */

final class SwitchToPreviousAppTask implements Runnable {

    @Override
    public void run() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        ActivityManager activityManager = (ActivityManager) HwKeyHook.context.getSystemService(Context.ACTIVITY_SERVICE);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo homeInfo = HwKeyHook.context.getPackageManager().resolveActivity(mainIntent, 0);
        String homePackageName = "com.android.launcher";
        // A resolved package of android means no default home is set, so the fixed launcher name
        // is kept.
        if (homeInfo.activityInfo != null && !homeInfo.activityInfo.packageName.equals("android")) {
            homePackageName = homeInfo.activityInfo.packageName;
        }
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(5);
        int id = 0;
        // Starts at 1 because entry 0 is the task in front right now; for example, Browser,
        // Launcher, Mail picks Mail.
        int i = 1;
        while (id == 0 && i < tasks.size()) {
            String packageName = tasks.get(i).topActivity.getPackageName();
            if (!packageName.equals(homePackageName) && !packageName.equals("com.android.systemui")) {
                id = tasks.get(i).id;
            }
            ++i;
        }
        if (id != 0) {
            activityManager.moveTaskToFront(id, ActivityManager.MOVE_TASK_NO_USER_ACTION);
        } else {
        	Resources resources = HwKeyHook.systemContext.getResources();
            Toast.makeText(HwKeyHook.context, resources.getString(R.string.no_previous_app_found), Toast.LENGTH_SHORT).show();
        }
    }

}
