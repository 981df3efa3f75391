/*
 * Before the hooked method runs, scales the hooked view and both stored Wi-Fi icons by the signal
 * cluster percentage setting, so 120 becomes a factor of 1.2.
 */
package software.fensario.xmiui7;

import android.view.View;

import de.robv.android.xposed.XC_MethodHook;

final class AlphaUpdateHook extends XC_MethodHook {
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        float ws = ModSystemUI.signalClusterDimensMult/100.0f;
        ModSystemUI.scaleIcons((View)param.thisObject, ws);
        ModSystemUI.scaleIcons(ModSystemUI.wifiIcon, ws);
        ModSystemUI.scaleIcons(ModSystemUI.wifiIconAlt, ws);
    }
}
