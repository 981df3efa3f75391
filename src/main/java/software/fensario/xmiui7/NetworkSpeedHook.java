/*
 * Hooks the network speed view's update. When omniNetworkSpeed is off, it only sets the update
 * interval and lets the original method run. When it is on, it replaces the original method. On
 * the first update, it either hides every speed view or fills them with a locally built speed
 * text, shows them and reschedules the stored runnable.
 */
package software.fensario.xmiui7;

import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import java.util.ArrayList;

final class NetworkSpeedHook extends XC_MethodHook {
    /**
     * The class whose static sViewList holds the speed views.
     */
    final Class targetClass;

    NetworkSpeedHook(Class clazz) {
        super();
        targetClass = clazz;
    }

    private void updateSpeedText(Spannable text) {
        ArrayList<TextView> viewList = (ArrayList<TextView>)XposedHelpers.getStaticObjectField(targetClass,"sViewList");
        if(viewList!=null) {
            for(TextView view : viewList)
                view.setText(text);
        }
    }

    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        if(!ModSystemUI.omniNetworkSpeed) {
            XposedHelpers.setIntField(param.thisObject, "mNetworkUpdateInterval", ModSystemUI.networkSpeedUpdateInterval);
        } else {
            if(XposedHelpers.getBooleanField(param.thisObject, "mIsFirst")) {
                boolean mDisabled = XposedHelpers.getBooleanField(param.thisObject, "mDisabled");
                boolean mIsNetworkConnected = XposedHelpers.getBooleanField(param.thisObject, "mIsNetworkConnected");
                boolean mIsRequestHideByKeyguard = XposedHelpers.getBooleanField(param.thisObject, "mIsRequestHideByKeyguard");
                // If the view is disabled, has no connection or is hidden by the keyguard, every
                // view in the list is hidden.
                if(mDisabled || !mIsNetworkConnected || mIsRequestHideByKeyguard) {
                    XposedHelpers.callMethod(param.thisObject, "setVisibilityToViewList", View.GONE);
                } else {
                    Spannable speed = NetSpeedText.buildSpeedSpan(3);
                    updateSpeedText(speed);
                    XposedHelpers.callMethod(param.thisObject, "setVisibilityToViewList", View.VISIBLE);
                    TextView view = (TextView)param.thisObject;
                    Runnable action = (Runnable)XposedHelpers.getObjectField(param.thisObject, "mNetworkSpeedRunnable");
                    // Removing the runnable first leaves a single pending callback, so repeated
                    // calls do not stack timers.
                    view.removeCallbacks(action);
                    view.postDelayed(action, ModSystemUI.networkSpeedUpdateInterval);
                }
            }
            // Setting the result skips the original method in this mode, including when mIsFirst
            // is false.
            param.setResult(null);
        }
    }
}
