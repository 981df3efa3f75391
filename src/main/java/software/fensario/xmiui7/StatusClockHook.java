/*
 * When allowHideClock is false, this replaces the hooked clock update and skips the original with
 * a result of 0. The status bar clock is shown exactly when the keyguard is not showing, and
 * mClockShow is kept in step. When the flag is true, the original runs unchanged.
 */
package software.fensario.xmiui7;

import static de.robv.android.xposed.XposedHelpers.callMethod;
import static de.robv.android.xposed.XposedHelpers.getObjectField;
import static de.robv.android.xposed.XposedHelpers.setBooleanField;
import static software.fensario.xmiui7.ModSystemUI.allowHideClock;

import android.view.View;

import de.robv.android.xposed.XC_MethodHook;

final class StatusClockHook extends XC_MethodHook {

    @Override
    protected void beforeHookedMethod(MethodHookParam param) {
        if (!allowHideClock) {

            Object mService = getObjectField(param.thisObject, "mService");
            Boolean isUnderKeyguard = (Boolean) callMethod(mService, "isUnderKeyguard");

            setBooleanField(param.thisObject, "mClockShow", !isUnderKeyguard);
            View mStatusClock = (View) getObjectField(param.thisObject, "mStatusClock");
            mStatusClock.setVisibility(isUnderKeyguard ? View.GONE : View.VISIBLE);

            param.setResult(0);
        }
    }

}
