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
        Animation loadAnimation = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in);
        Animation loadAnimation2 = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_out);
        loadAnimation.setAnimationListener(new ShowViewOnAnimationEndListener(this));
        loadAnimation2.setAnimationListener(new HideViewAndRestartAnimationListener(this, loadAnimation));
        ModKeyguard.dateView.startAnimation(loadAnimation2);
    }
}
