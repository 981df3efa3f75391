package software.fensario.xmiui7;

import android.graphics.PorterDuff;
import android.util.TypedValue;

import de.robv.android.xposed.XC_MethodHook;

final class TextColorAfterHook extends XC_MethodHook {
    protected void afterHookedMethod(MethodHookParam param) {
        if (ModKeyguard.showNextAlarm) {
        	ModKeyguard.ownerInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ModKeyguard.timeView.getTextSize());
        	ModKeyguard.ownerInfoView.setTextColor(ModKeyguard.timeView.getTextColors());
        	int mTextColor = ModKeyguard.timeView.getCurrentTextColor();
        	ModKeyguard.widgetDrawable.setColorFilter(mTextColor, PorterDuff.Mode.MULTIPLY);
        }
    }
}
