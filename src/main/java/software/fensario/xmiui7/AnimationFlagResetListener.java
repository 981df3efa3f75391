/*
 * Acts only when an animation ends, clearing the shared ticker-showing flag in ModSystemUI; start
 * and repeat events are ignored.
 */
package software.fensario.xmiui7;

import android.view.animation.Animation;

final class AnimationFlagResetListener implements Animation.AnimationListener {
    public void onAnimationStart(Animation animation) {}

    public void onAnimationRepeat(Animation animation) {}

    public void onAnimationEnd(Animation animation) {
        ModSystemUI.tickerShowing = false;
    }
}
