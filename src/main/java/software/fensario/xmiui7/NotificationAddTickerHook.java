/*
 * After the hooked method, shows a ModSystemUI ticker built from its first argument, but only
 * while tickers are enabled and either the status bar is not under the keyguard or keyguard
 * tickers are on.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class NotificationAddTickerHook extends XC_MethodHook {
    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        if(ModSystemUI.tickerEnabled) {
            boolean keyguard = (Boolean)XposedHelpers.callMethod(ModSystemUI.statusBar, "isUnderKeyguard");
            if(ModSystemUI.tickersOnKeyguard || !keyguard) {
                ModSystemUI.showTicker(ModSystemUI.fillTickerText(param.args[0]), true);
            }
        }
    }
}
