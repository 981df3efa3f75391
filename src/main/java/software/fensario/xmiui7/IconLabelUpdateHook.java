/*
 * After the hooked battery view update, scales every charging and battery icon by the battery
 * percentage setting and restyles each label. When position setting 1 is active, the stored
 * battery text label is laid over the battery icon: it takes the icon's width, a negative left
 * margin of the same size, centered text and an outline. Every other label returns to wrap-content
 * width with no margin and no outline. All labels get the configured text size.
 */
package software.fensario.xmiui7;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import java.util.ArrayList;

import software.fensario.gallery.OutlinedTextView;

final class IconLabelUpdateHook extends XC_MethodHook {
    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        ArrayList<ImageView> chargingIcons = (ArrayList<ImageView>)XposedHelpers.getObjectField(param.thisObject, "mChargingIconViews");
        ArrayList<ImageView> batteryIcons = (ArrayList<ImageView>)XposedHelpers.getObjectField(param.thisObject, "mIconViews");
        ArrayList<TextView> batteryLabels = (ArrayList<TextView>)XposedHelpers.getObjectField(param.thisObject, "mLabelViews");
        float k = ModSystemUI.batteryDimensMult/100.0f;
        for(int i=0; i<chargingIcons.size(); i++) {
            ModSystemUI.scaleIcons(chargingIcons.get(i), k);
        }
        for(int i=0; i<batteryIcons.size(); i++) {
            ModSystemUI.scaleIcons(batteryIcons.get(i), k);
        }
        for(int i=0; i<batteryLabels.size(); i++) {
            TextView entry = batteryLabels.get(i);
            if(ModSystemUI.batteryTextPosition==1 && ModSystemUI.batteryTextView==entry) {
                // The icon's layout width drives the overlay, so a 40-pixel icon gives the label a
                // width of 40 and a left margin of -40, which pulls the label back over the icon.
                int mSize = ((ViewGroup.MarginLayoutParams)ModSystemUI.batteryIconView.getLayoutParams()).width;
                ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams)entry.getLayoutParams();
                mParams.width = mSize;
                mParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mParams.leftMargin = -mSize;
                entry.setLayoutParams(mParams);
                entry.setGravity(Gravity.CENTER);
                if(entry instanceof OutlinedTextView) {
                    ((OutlinedTextView)entry).setStrokeWidth(ModSystemUI.batteryTextStroke);
                    // The outline takes the opposite color to the text: the normal text color in
                    // dark mode, and the dark mode color otherwise.
                    if(ModSystemUI.darkMode)
                        ((OutlinedTextView)entry).setStrokeColor(ModSystemUI.textColor);
                    else
                        ((OutlinedTextView)entry).setStrokeColor(ModSystemUI.darkModeTextColor);
                }
            } else {
                ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams)entry.getLayoutParams();
                mParams.width = ViewGroup.MarginLayoutParams.WRAP_CONTENT;
                mParams.height = ViewGroup.MarginLayoutParams.MATCH_PARENT;
                mParams.leftMargin = 0;
                entry.setLayoutParams(mParams);
                entry.setGravity(Gravity.CENTER_VERTICAL);
                if(entry instanceof OutlinedTextView) {
                    ((OutlinedTextView)entry).setStrokeWidth(0);
                }
            }
            // The one-argument setTextSize takes scaled sp units.
            entry.setTextSize(ModSystemUI.batteryTextSize);
        }
    }
}
