/*
 * Recolours the status bar for dark or light mode before the hooked method runs, and asks the
 * battery controller to refresh its views afterwards. Before the call it reads isDarkMode from the
 * hooked object and stores the result and the chosen tint in ModSystemUI. It then tints uncoloured
 * notification icons when fixNotificationIcons is on. With the ticker enabled, it also colours
 * both children of the text and icon switchers.
 */
package software.fensario.xmiui7;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class NotificationIconTintHook extends XC_MethodHook {
	protected void afterHookedMethod(XC_MethodHook.MethodHookParam methodhookparam) {
		// Skipped while batteryController is null.
		if (ModSystemUI.batteryController != null) {
			XposedHelpers.callMethod(ModSystemUI.batteryController, "updateViews");
		}
	}

	protected void beforeHookedMethod(XC_MethodHook.MethodHookParam methodhookparam)
	{
		// The dark-mode result is kept in darkMode. NotificationIconSizeHook reads it to
		// pick the same tint.
		boolean darkMode = (Boolean) XposedHelpers.callMethod(methodhookparam.thisObject, "isDarkMode");
        ModSystemUI.darkMode = darkMode;
		ViewGroup vg = (ViewGroup)XposedHelpers.getObjectField(methodhookparam.thisObject, "mNotificationIcons");
        // tintColor is set before the fixNotificationIcons check, so the ticker colouring below
        // gets the current tint even when icon fixing is off.
        if(darkMode){
            ModSystemUI.tintColor = ModSystemUI.darkModeTextColor;
        } else{
            ModSystemUI.tintColor = ModSystemUI.textColor;
        }
        // Uses the same "isColored" cache key as NotificationIconSizeHook, so a drawable seen by
        // both hooks is tested only once.
        if(ModSystemUI.fixNotificationIcons) {
            for (int i = 0; i < vg.getChildCount(); i++) {
                View childView = vg.getChildAt(i);
                if ((childView instanceof ImageView)) {
                    ImageView imageView = (ImageView) childView;
                    Drawable drawable = imageView.getDrawable();
                    if (drawable != null) {
                        Boolean isColored = (Boolean) XposedHelpers.getAdditionalInstanceField(drawable, "isColored");
                        if (isColored == null) {
                            isColored = Boolean.valueOf(ViewUtils.isColored(drawable));
                            XposedHelpers.setAdditionalInstanceField(drawable, "isColored", isColored);
                        }
                        if (!isColored.booleanValue()) {
                            imageView.setColorFilter(ModSystemUI.tintColor, PorterDuff.Mode.MULTIPLY);

                        }
                    }
                }
            }
        }
        // A switcher alternates between its two children, so both are coloured to make the next
        // view shown carry the same tint.
        if(ModSystemUI.tickerEnabled) {
            if (ModSystemUI.textSwitcher != null) {
                ((TextView) ModSystemUI.textSwitcher.getChildAt(0)).setTextColor(ModSystemUI.tintColor);
                ((TextView) ModSystemUI.textSwitcher.getChildAt(1)).setTextColor(ModSystemUI.tintColor);
            }
            if (ModSystemUI.iconSwitcher != null) {
                ((ImageView) ModSystemUI.iconSwitcher.getChildAt(0)).setColorFilter(ModSystemUI.tintColor, PorterDuff.Mode.MULTIPLY);
                ((ImageView) ModSystemUI.iconSwitcher.getChildAt(1)).setColorFilter(ModSystemUI.tintColor, PorterDuff.Mode.MULTIPLY);
            }
        }
	}
}
