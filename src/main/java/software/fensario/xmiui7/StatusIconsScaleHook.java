/*
 * After the hooked method runs, this scales the status icon view through ModSystemUI.scaleIcons by
 * statusIconsDimensMult percent, so 150 becomes a factor of 1.5.
 */
package software.fensario.xmiui7;

import static software.fensario.xmiui7.ModSystemUI.statusIconsDimensMult;

import android.view.View;

import de.robv.android.xposed.XC_MethodHook;

final class StatusIconsScaleHook extends XC_MethodHook {

    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        float statusIconsScale = (float) statusIconsDimensMult / 100f;
        ModSystemUI.scaleIcons((View) param.thisObject, statusIconsScale);
    }

}
