/*
 * After the hooked method runs, rebuilds part of the keyguard clock area from views it reads by
 * field name on the hooked object. When a widget component and a positive id are configured, an
 * AppWidgetContainer is wrapped in a fixed-id FrameLayout and added to the date's grandparent.
 * When the next-alarm option is on, the date TextView moves into a new vertical LinearLayout
 * together with an alarm TextView styled from it. The new views go into ModKeyguard statics that
 * the other keyguard hooks dereference, so this hook must have run before them.
 */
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
                // The widget box goes into the date's grandparent, so it sits beside the date's
                // own parent rather than inside it.
                ViewGroup parent = (ViewGroup) ((ViewGroup) date.getParent()).getParent();
                Context context = date.getContext();
                
                FrameLayout container = new FrameLayout(context);
        		// The fixed id lets DigitalClockAfterHook find and hide this box later through
        		// findViewById.
        		container.setId(ModKeyguard.widgetContainerResId);
                
                FrameLayout widgetContainer = new AppWidgetContainer(context, ModKeyguard.widgetId, ModKeyguard.widgetComponent);
                
                // The widget size is stored in settings as dp and converted to pixels for the
                // inner container.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewUtils.dpToPx(context, ModKeyguard.widgetWidth), ViewUtils.dpToPx(context, ModKeyguard.widgetHeight));
                
                // Values 0, 1 and 2 map to left, centered and right; any other value leaves the
                // LayoutParams gravity unset.
                if (ModKeyguard.widgetGravity == 0) {
                	params.gravity = Gravity.LEFT;
                } else if (ModKeyguard.widgetGravity == 1) {
                	params.gravity = Gravity.CENTER_HORIZONTAL;
                } else if (ModKeyguard.widgetGravity == 2) {
                	params.gravity = Gravity.RIGHT;
                }
                
                params.topMargin = ViewUtils.dpToPx(context, 8.0F);
                
                container.addView(widgetContainer, params);
        		
                // The outer box is 320 dp wide and 8 dp taller than the widget, which matches the
                // 8 dp top margin; for example, a 170 dp widget gets a 178 dp box.
                parent.addView(container, ViewUtils.dpToPx(context, 320.0F), ViewUtils.dpToPx(context, ModKeyguard.widgetHeight + 8));
                // Copies the inner container's visibility, which is GONE when no provider info was
                // found, so an empty box takes no space.
                container.setVisibility(widgetContainer.getVisibility());
            }
            
        	if (ModKeyguard.showNextAlarm) {
                ModKeyguard.dateView = (TextView) XposedHelpers.getObjectField(param.thisObject, "mDate");
                ModKeyguard.batteryInfoView = (TextView) XposedHelpers.getObjectField(param.thisObject, "mBatteryInfo");
                Context context = ModKeyguard.dateView.getContext();
                ModKeyguard.nextAlarmView = new TextView(context);
                
                // The alarm icons come from SystemUI's own resources, found by name. mutate()
                // gives each drawable its own state, so the color filter set later does not change
                // other users of the same resource.
                Resources res = context.getPackageManager().getResourcesForApplication("com.android.systemui");
                ModKeyguard.alarmDrawable = res.getDrawable(res.getIdentifier("stat_sys_alarm", "drawable", "com.android.systemui")).mutate();
                ModKeyguard.alarmDarkModeDrawable = res.getDrawable(res.getIdentifier("stat_sys_alarm_darkmode", "drawable", "com.android.systemui")).mutate();
                
                // Bounds must be set here because setCompoundDrawables, unlike its
                // WithIntrinsicBounds variant, draws with the drawable's current bounds.
                ModKeyguard.alarmDrawable.setBounds(0, 0, ModKeyguard.alarmDrawable.getIntrinsicWidth(), ModKeyguard.alarmDrawable.getIntrinsicHeight());
                ModKeyguard.alarmDarkModeDrawable.setBounds(0, 0, ModKeyguard.alarmDarkModeDrawable.getIntrinsicWidth(), ModKeyguard.alarmDarkModeDrawable.getIntrinsicHeight());
                
                ModKeyguard.nextAlarmView.setCompoundDrawablePadding(ViewUtils.dpToPx(context, 6.0F));
                ModKeyguard.nextAlarmView.setCompoundDrawables(ModKeyguard.alarmDrawable, null, null, null);
                // Size and colors are copied from the date so the alarm line matches it;
                // TextColorAfterHook copies them again later.
                ModKeyguard.nextAlarmView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ModKeyguard.dateView.getTextSize());
                ModKeyguard.nextAlarmView.setTextColor(ModKeyguard.dateView.getTextColors());
                ModKeyguard.nextAlarmView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                // The alarm line starts hidden; NextAlarmAfterHook shows it once a formatted alarm
                // string is available.
                ModKeyguard.nextAlarmView.setVisibility(View.GONE);
                
                ViewGroup parent = (ViewGroup) ModKeyguard.dateView.getParent();
                // The date must leave its parent before it can join the new LinearLayout, because
                // a view can have only one parent.
                parent.removeView(ModKeyguard.dateView);
                
                ModKeyguard.dateContainer = new LinearLayout(context);
                ModKeyguard.dateContainer.setOrientation(LinearLayout.VERTICAL);
                ModKeyguard.dateContainer.setGravity(Gravity.START);
                ModKeyguard.dateContainer.addView(ModKeyguard.dateView);
                ModKeyguard.dateContainer.addView(ModKeyguard.nextAlarmView);
                
                // Index 0 makes the new date block the first child of the original parent.
                parent.addView(ModKeyguard.dateContainer, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } catch (Throwable th) {
            throw th;
        }
    }
}
