/*
 * Runs after the hooked method, whose second argument is the list of icons to show. If
 * fixNotificationIcons is on, it first tints each uncoloured icon in that list. It then resizes
 * every child of the mNotificationIcons container by a percentage scale. The tint follows the
 * darkMode flag that NotificationIconTintHook records in its before-hook.
 */
package software.fensario.xmiui7;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import java.util.ArrayList;

final class NotificationIconSizeHook extends XC_MethodHook {

    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        @SuppressWarnings("unchecked")
        ArrayList<View> toShow = (ArrayList<View>)param.args[1];

        if(ModSystemUI.fixNotificationIcons) {
            if(ModSystemUI.darkMode){
                ModSystemUI.tintColor = ModSystemUI.darkModeTextColor;
            } else{
                ModSystemUI.tintColor = ModSystemUI.textColor;
            }
            for (int i = 0; i < toShow.size(); i++) {
                View childView = toShow.get(i);
                if ((childView instanceof ImageView)) {
                    ImageView imageView = (ImageView) childView;
                    Drawable drawable = imageView.getDrawable();
                    if (drawable != null) {
                        // Whether a drawable is coloured is computed once with ViewUtils.isColored
                        // and cached on the drawable itself, so later passes skip the test. Only
                        // uncoloured icons get the MULTIPLY filter, leaving coloured icons as they
                        // are.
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

        // notificationIconsDimensMult is a percentage. For example, iconSize 48 at 75 gives height
        // 36 and width 36 + 2 * iconPadding. This covers all container children, not only the
        // views in toShow.
        float scale = ModSystemUI.notificationIconsDimensMult / 100f;
        // The int cast truncates; for example, iconSize 48 at 70 gives 33.6, which becomes 33.
        int currentIconSize = (int) (ModSystemUI.iconSize * scale) + ModSystemUI.iconPadding * 2;
        int currentIconHeight = (int)(ModSystemUI.iconSize * scale);

        // The container is read from the hooked object's mNotificationIcons field, so this hook
        // fits only a class with that field.
        ViewGroup container = (ViewGroup)XposedHelpers.getObjectField(param.thisObject, "mNotificationIcons");
        for(int i=0; i<container.getChildCount(); i++) {
            View childView = container.getChildAt(i);
            ViewGroup.LayoutParams lp = childView.getLayoutParams();
            lp.width = currentIconSize;
            lp.height = currentIconHeight;
            childView.setLayoutParams(lp);
        }
    }
}
