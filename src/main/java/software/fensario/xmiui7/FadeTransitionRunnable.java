/*
 * Runnable installed by BatteryInfoHook that fades ModKeyguard.batteryInfoView out and back in
 * using the platform's stock fade animations, with a listener object attached to each.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class FadeTransitionRunnable implements Runnable {
    final Context context;
    final BatteryInfoHook hook;

    FadeTransitionRunnable(BatteryInfoHook batteryInfoHook, Context context) {
        this.hook = batteryInfoHook;
        this.context = context;
    }

    @Override
    public void run() {
        Animation fadeIn = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_out);
        fadeIn.setAnimationListener(new ShowViewOnAnimationEndListener(this));
        // Only the fade-out is started here; the fade-in is handed to the fade-out's listener,
        // which is the only way it reaches the view from this method.
        fadeOut.setAnimationListener(new HideViewAndRestartAnimationListener(this, fadeIn));
        ModKeyguard.batteryInfoView.startAnimation(fadeOut);
    }
}
