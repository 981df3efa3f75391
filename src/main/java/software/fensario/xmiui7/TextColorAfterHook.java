/*
 * While the next-alarm option is on, copies the date's text size and colors to the alarm line
 * again after the hooked method. It also tints the alarm icon with the date's current text color.
 */
package software.fensario.xmiui7;

import android.graphics.PorterDuff;
import android.util.TypedValue;

import de.robv.android.xposed.XC_MethodHook;

final class TextColorAfterHook extends XC_MethodHook {
    protected void afterHookedMethod(MethodHookParam param) {
        if (ModKeyguard.showNextAlarm) {
        	ModKeyguard.nextAlarmView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ModKeyguard.dateView.getTextSize());
        	ModKeyguard.nextAlarmView.setTextColor(ModKeyguard.dateView.getTextColors());
        	int mTextColor = ModKeyguard.dateView.getCurrentTextColor();
        	// MULTIPLY scales the icon's own colors by the text color, so a white icon takes on
        	// the text color.
        	ModKeyguard.alarmDrawable.setColorFilter(mTextColor, PorterDuff.Mode.MULTIPLY);
        }
    }
}
