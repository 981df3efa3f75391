/*
 * After the hooked method, while the next-alarm option is on, updates the alarm line under the
 * date. If either alarm flag is set and the system's formatted next-alarm string is non-empty, it
 * shows that string; otherwise it hides the line.
 */
package software.fensario.xmiui7;

import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import de.robv.android.xposed.XC_MethodHook;

final class NextAlarmAfterHook extends XC_MethodHook {
    protected void afterHookedMethod(MethodHookParam param) {
        if (ModKeyguard.showNextAlarm) {
            // The non-short-circuit | reads both flags; the result is true if either flag is set.
            if (ModKeyguard.alarmSystemSet | ModKeyguard.alarmSet) {
                String alarm = Settings.System.getString(ModKeyguard.nextAlarmView.getContext().getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
                
                if (!TextUtils.isEmpty(alarm)) {
                	ModKeyguard.nextAlarmView.setText(alarm);
                	ModKeyguard.nextAlarmView.setVisibility(View.VISIBLE);
                } else {
                	ModKeyguard.nextAlarmView.setVisibility(View.GONE);
                }
            } else {
            	ModKeyguard.nextAlarmView.setVisibility(View.GONE);
            }
        }
    }
}
