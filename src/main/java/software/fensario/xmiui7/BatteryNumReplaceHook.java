/*
 * After the hooked method runs, swaps its mBatteryNum text view for an OutlinedTextView. The new
 * view copies the old one's text colors, pixel text size and id, takes the same child index and
 * layout params in the parent, and is written back into mBatteryNum.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import software.fensario.gallery.OutlinedTextView;

final class BatteryNumReplaceHook extends XC_MethodHook {
    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        TextView orig = (TextView)XposedHelpers.getObjectField(param.thisObject, "mBatteryNum");
        Context mContext = orig.getContext();
        OutlinedTextView batteryNum = new OutlinedTextView(mContext);
        // The 1 dp stroke width, converted to pixels here, is stored for IconLabelUpdateHook to
        // apply later.
        ModSystemUI.batteryTextStroke = ViewUtils.dpToPx(mContext,1.0f);
        batteryNum.setTextColor(orig.getTextColors());
        batteryNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,orig.getTextSize());
        batteryNum.setId(orig.getId());
        ViewGroup parent = (ViewGroup)orig.getParent();
        if(parent!=null) {
            int index = parent.indexOfChild(orig);
            ViewGroup.LayoutParams lp = orig.getLayoutParams();
            parent.removeView(orig);
            parent.addView(batteryNum,index,lp);
        }
        XposedHelpers.setObjectField(param.thisObject, "mBatteryNum", batteryNum);
    }
}
