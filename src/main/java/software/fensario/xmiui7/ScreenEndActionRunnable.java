/*
 * Runs as the end action of each screen's slide-in animation. It pins the screen's vertical offset
 * at zero and turns back on the lock/unlock tips that ScreenEntryAnimationHook hid before
 * animating.
 */
package software.fensario.xmiui7;

import static de.robv.android.xposed.XposedHelpers.callMethod;

import android.view.View;

class ScreenEndActionRunnable implements Runnable {

    final ScreenEntryAnimationHook animationHook;

    final View view;

    ScreenEndActionRunnable(ScreenEntryAnimationHook animationHook, View view) {
        this.animationHook = animationHook;
        this.view = view;
    }

    @Override
    public void run() {
        view.setTranslationY(0.0F);
        callMethod(view, "setIsShowLockUnlockTips", true);
    }

}
