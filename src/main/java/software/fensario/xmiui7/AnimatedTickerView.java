/*
 * Switches the status bar between the icon row and the ticker row when the NotificationTicker
 * callbacks fire. Starting slides the ticker up in while the icons slide up out. Done reverses
 * this with push-down animations. Halting hides the ticker at once and fades the icons back in
 * only if they were hidden. All views, animation ids and the tickerShowing flag are statics on
 * ModSystemUI, so these must be set before any callback runs.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class AnimatedTickerView extends NotificationTicker {
    AnimatedTickerView(Context context, View view) {
        super(context, view);
    }

    /**
     * Inflates from ModSystemUI.context, which NotificationTicker's constructor stores, so that
     * constructor must have run first. A null listener leaves the animation without one.
     */
    private Animation loadAnimation(int resourceId, Animation.AnimationListener listener) {
        Animation anim = AnimationUtils.loadAnimation(ModSystemUI.context, resourceId);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        return anim;
    }

    @Override
    public void tickerStarting(){
        // Cleared by animationEndListener once the ticker has slid out again.
        ModSystemUI.tickerShowing = true;
        ModSystemUI.iconContainer.setVisibility(View.GONE);
        ModSystemUI.tickerContainer.setVisibility(View.VISIBLE);
        ModSystemUI.tickerContainer.startAnimation(loadAnimation(ModSystemUI.pushUpInAnimId, null));
        ModSystemUI.iconContainer.startAnimation(loadAnimation(ModSystemUI.pushUpOutAnimId, null));
    }
    @Override
    public void tickerDone(){
        ModSystemUI.iconContainer.setVisibility(View.VISIBLE);
        ModSystemUI.tickerContainer.setVisibility(View.GONE);
        ModSystemUI.iconContainer.startAnimation(loadAnimation(ModSystemUI.pushDownInAnimId, null));
        // Only the outgoing ticker animation gets animationEndListener, so end-of-ticker handling
        // waits for the slide-out rather than the icons' slide-in.
        ModSystemUI.tickerContainer.startAnimation(loadAnimation(ModSystemUI.pushDownOutAnimId, ModSystemUI.animationEndListener));
    }
    @Override
    public void tickerHalting(){
        // The fade is guarded so an icon row that is already visible is not faded in a second
        // time.
        if(ModSystemUI.iconContainer.getVisibility() != View.VISIBLE){
            ModSystemUI.iconContainer.setVisibility(View.VISIBLE);
            ModSystemUI.iconContainer.startAnimation(loadAnimation(ModSystemUI.fadeInAnimId, null));
        }
        ModSystemUI.tickerContainer.setVisibility(View.GONE);
    }
}
