package software.fensario.xmiui7;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class DateViewAfterHook extends XC_MethodHook {
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        try {
        	if (!TextUtils.isEmpty(ModKeyguard.widgetComponent) && ModKeyguard.widgetId > 0) {
                TextView date = (TextView) XposedHelpers.getObjectField(param.thisObject, "mDate");
                ViewGroup parent = (ViewGroup) ((ViewGroup) date.getParent()).getParent();
                android.content.Context context = date.getContext();
                
                FrameLayout container = new FrameLayout(context);
        		container.setId(ModKeyguard.widgetContainerResId);
                
                FrameLayout widgetContainer = new AppWidgetContainer(context, ModKeyguard.widgetId, ModKeyguard.widgetComponent);
                
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewUtils.dpToPx(context, ModKeyguard.widgetWidth), ViewUtils.dpToPx(context, ModKeyguard.widgetHeight));
                
                if (ModKeyguard.widgetGravity == 0) {
                	params.gravity = Gravity.LEFT;
                } else if (ModKeyguard.widgetGravity == 1) {
                	params.gravity = Gravity.CENTER_HORIZONTAL;
                } else if (ModKeyguard.widgetGravity == 2) {
                	params.gravity = Gravity.RIGHT;
                }
                
                params.topMargin = ViewUtils.dpToPx(context, 8.0F);
                
                container.addView(widgetContainer, params);
        		
                parent.addView(container, ViewUtils.dpToPx(context, 320.0F), ViewUtils.dpToPx(context, ModKeyguard.widgetHeight + 8));
                container.setVisibility(widgetContainer.getVisibility());
            }
            
        	if (ModKeyguard.showNextAlarm) {
                ModKeyguard.timeView = (TextView) XposedHelpers.getObjectField(param.thisObject, "mDate");
                ModKeyguard.dateView = (TextView) XposedHelpers.getObjectField(param.thisObject, "mBatteryInfo");
                Context context = ModKeyguard.timeView.getContext();
                ModKeyguard.ownerInfoView = new TextView(context);
                
                Resources res = context.getPackageManager().getResourcesForApplication("com.android.systemui");
                ModKeyguard.widgetDrawable = res.getDrawable(res.getIdentifier("stat_sys_alarm", "drawable", "com.android.systemui")).mutate();
                ModKeyguard.backgroundDrawable = res.getDrawable(res.getIdentifier("stat_sys_alarm_darkmode", "drawable", "com.android.systemui")).mutate();
                
                ModKeyguard.widgetDrawable.setBounds(0, 0, ModKeyguard.widgetDrawable.getIntrinsicWidth(), ModKeyguard.widgetDrawable.getIntrinsicHeight());
                ModKeyguard.backgroundDrawable.setBounds(0, 0, ModKeyguard.backgroundDrawable.getIntrinsicWidth(), ModKeyguard.backgroundDrawable.getIntrinsicHeight());
                
                ModKeyguard.ownerInfoView.setCompoundDrawablePadding(ViewUtils.dpToPx(context, 6.0F));
                ModKeyguard.ownerInfoView.setCompoundDrawables(ModKeyguard.widgetDrawable, null, null, null);
                ModKeyguard.ownerInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ModKeyguard.timeView.getTextSize());
                ModKeyguard.ownerInfoView.setTextColor(ModKeyguard.timeView.getTextColors());
                ModKeyguard.ownerInfoView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                ModKeyguard.ownerInfoView.setVisibility(View.GONE);
                
                ViewGroup parent = (ViewGroup) ModKeyguard.timeView.getParent();
                parent.removeView(ModKeyguard.timeView);
                
                ModKeyguard.widgetContainer = new LinearLayout(context);
                ModKeyguard.widgetContainer.setOrientation(LinearLayout.VERTICAL);
                ModKeyguard.widgetContainer.setGravity(Gravity.START);
                ModKeyguard.widgetContainer.addView(ModKeyguard.timeView);
                ModKeyguard.widgetContainer.addView(ModKeyguard.ownerInfoView);
                
                parent.addView(ModKeyguard.widgetContainer, 0, new ViewGroup.LayoutParams(-2, -2));
            }
        } catch (Throwable th) {
            throw th;
        }
    }
}
