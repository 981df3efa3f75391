/*
 * When recentsAnimationEnabled is set, this replaces the hooked method with a staggered entry
 * animation and skips the original with a result of 0. Each screen starts transparent and 300 dp
 * below its place, slides up with a circular ease-out and fades in linearly, and
 * ScreenEndActionRunnable restores it afterward.
 */
package software.fensario.xmiui7;

import static de.robv.android.xposed.XposedHelpers.callMethod;
import static software.fensario.xmiui7.ModSystemUI.recentsAnimationEnabled;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;

final class ScreenEntryAnimationHook extends XC_MethodHook {

    @Override
    protected void beforeHookedMethod(MethodHookParam param) {

        if (recentsAnimationEnabled) {

            // Density times 300 converts 300 dp to pixels; at density 3 that is 900.
            final float scrollDistance = Resources.getSystem().getDisplayMetrics().density * 300.0F;
            LinearInterpolator alphaInterpolator = new LinearInterpolator();

            int screensCount = (Integer) callMethod(param.thisObject, "getScreenCount");
            for (int screenIndex = 0; screenIndex < screensCount; screenIndex++) {

                final View screen = (View) callMethod(param.thisObject, "getScreen", screenIndex);
                // Tips stay hidden while the screen moves and come back only in the end action.
                callMethod(screen, "setIsShowLockUnlockTips", false);

                screen.setAlpha(0.0F);
                screen.setTranslationY(scrollDistance);

                // Each screen starts 50 ms after the previous one: screen 0 at 150 ms and screen 2
                // at 250 ms. The fade below uses the same delay.
                ViewPropertyAnimator motion = screen.animate().translationY(0.0F)
                        .setInterpolator(CircleEaseOutInterpolator.INSTANCE)
                        .setStartDelay(150 + 50 * screenIndex);

                motion.withEndAction(new ScreenEndActionRunnable(this,screen));

                motion.start();

                // Only the first screen fades to full opacity; the others stop at 0.2.
                ObjectAnimator alpha = ObjectAnimator.ofFloat(screen, View.ALPHA, screenIndex == 0  ?  1.0F : 0.2F);
                alpha.setInterpolator(alphaInterpolator);
                alpha.setStartDelay(150 + 50 * screenIndex);
                alpha.start();
            }

            XposedBridge.log("\n");
            param.setResult(0);
        }
    }

}
