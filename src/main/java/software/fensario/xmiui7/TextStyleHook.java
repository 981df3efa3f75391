/*
 * After the hooked method runs, styles the speed text view: single line at the configured size
 * when omniNetworkSpeed is off, or wrapping at half size with tighter line spacing when it is on.
 */
package software.fensario.xmiui7;

import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;

final class TextStyleHook extends XC_MethodHook {
    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        TextView textView = (TextView)param.thisObject;
        if(!ModSystemUI.omniNetworkSpeed) {
            textView.setTextSize(ModSystemUI.networkSpeedTextSize);
            textView.setSingleLine(true);
            textView.setLineSpacing(0, 1.0f);
        } else {
            textView.setTextSize(ModSystemUI.networkSpeedTextSize/2.0f);
            textView.setSingleLine(false);
            textView.setLineSpacing(0, 0.9f);
        }
    }
}
