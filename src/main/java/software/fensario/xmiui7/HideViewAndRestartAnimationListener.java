/*
 * Animation listener for chaining two animations. When its own animation ends, it hides the
 * battery-info text and starts the stored animation on the date block, so a battery-out step leads
 * into a date-in step.
 */
package software.fensario.xmiui7;

import android.view.View;
import android.view.animation.Animation;

final class HideViewAndRestartAnimationListener implements Animation.AnimationListener {

	final Animation animation;
	final FadeTransitionRunnable owner;
	
	HideViewAndRestartAnimationListener(FadeTransitionRunnable owner,Animation animation) {
		this.owner = owner;
		this.animation = animation;
	}
	
	@Override
	public void onAnimationStart(Animation anim) {
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		ModKeyguard.batteryInfoView.setVisibility(View.INVISIBLE);
        ModKeyguard.dateContainer.startAnimation(animation);
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
	}
}
