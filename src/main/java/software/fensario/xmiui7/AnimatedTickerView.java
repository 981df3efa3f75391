package software.fensario.xmiui7;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Ticker that switches between the icon container and the ticker container with animations.
 */
class AnimatedTickerView extends NotificationTicker {
    AnimatedTickerView(Context context, View view) {
        super(context, view);
    }

    private Animation loadAnimation(int resourceId, Animation.AnimationListener listener) {
        Animation anim = AnimationUtils.loadAnimation(ModSystemUI.context, resourceId);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        return anim;
    }

    @Override
    public void showIconLayer(){
        // reservedFlag is only set here, never cleared.
        ModSystemUI.reservedFlag = true;
        ModSystemUI.iconContainer.setVisibility(View.GONE);
        ModSystemUI.tickerContainer.setVisibility(View.VISIBLE);
        ModSystemUI.tickerContainer.startAnimation(loadAnimation(ModSystemUI.reservedId1, null));
        ModSystemUI.iconContainer.startAnimation(loadAnimation(ModSystemUI.reservedId2, null));
    }
    @Override
    public void showTextLayer(){
        ModSystemUI.iconContainer.setVisibility(View.VISIBLE);
        ModSystemUI.tickerContainer.setVisibility(View.GONE);
        ModSystemUI.iconContainer.startAnimation(loadAnimation(ModSystemUI.reservedId3, null));
        // Only the ticker container's out animation carries animationEndListener.
        ModSystemUI.tickerContainer.startAnimation(loadAnimation(ModSystemUI.reservedId4, ModSystemUI.animationEndListener));
    }
    @Override
    public void resetLayers(){
        // The icons animate back in only if they were hidden, so a reset while they are visible
        // does not replay the animation.
        if(ModSystemUI.iconContainer.getVisibility() != View.VISIBLE){
            ModSystemUI.iconContainer.setVisibility(View.VISIBLE);
            ModSystemUI.iconContainer.startAnimation(loadAnimation(ModSystemUI.reservedId5, null));
        }
        ModSystemUI.tickerContainer.setVisibility(View.GONE);
    }
}
