/*
 * When recentsAnimationEnabled is set, this takes over the hooked child-transform method. The
 * child view in the first argument fades with its distance from the container's horizontal center
 * and rotates about its Y axis by recentsAnimationAngle for each child width of that distance. The
 * original method is then skipped with a result of 0.
 */
package software.fensario.xmiui7;

import static de.robv.android.xposed.XposedHelpers.getFloatField;
import static software.fensario.xmiui7.ModSystemUI.recentsAnimationAngle;
import static software.fensario.xmiui7.ModSystemUI.recentsAnimationEnabled;

import android.view.View;

import de.robv.android.xposed.XC_MethodHook;

final class CoverflowTransformHook extends XC_MethodHook {

    @Override
    protected void beforeHookedMethod(MethodHookParam param) {

        if (recentsAnimationEnabled) {

            View view = (View) param.args[0];
            float mScrollX = getFloatField(param.thisObject, "mScrollX");
            float childWidth = view.getMeasuredWidth();
            float childHeight = view.getMeasuredHeight();

            float cameraCenter = (((View) param.thisObject).getMeasuredWidth() / 2f);
            float cameraCenterY = childHeight / 2f;

            // Offset of the child from the visible center, in child widths
            float scrollProgress = (cameraCenter + mScrollX - view.getLeft() - (childWidth / 2f)) / childWidth;

            // At half a width off center the alpha is 1 - 0.5 * 0.8 = 0.6; from one full width
            // onward it stays at 0.2.
            float alpha = (Math.abs(scrollProgress) < 1) ? (1 - Math.abs(scrollProgress) * 0.8f) : 0.2F;
            if (view.getTranslationY() == 0) {
                view.setAlpha(alpha);
            }
            view.setRotationY(recentsAnimationAngle * scrollProgress);

            param.setResult(0);
        }
    }

}
