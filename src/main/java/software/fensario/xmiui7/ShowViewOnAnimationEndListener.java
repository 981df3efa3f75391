/*
 * Animation listener that makes the date block visible when its animation ends; start and repeat
 * events are ignored.
 */
package software.fensario.xmiui7;

import android.view.View;
import android.view.animation.Animation;

final class ShowViewOnAnimationEndListener implements Animation.AnimationListener {
	
	final FadeTransitionRunnable owner;
	
	ShowViewOnAnimationEndListener(FadeTransitionRunnable owner) {
		this.owner = owner;
	}
	
	@Override
	public void onAnimationStart(Animation anim) {
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		ModKeyguard.dateContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
	}
}
