/*
 * Before the hooked method runs, writes the configured toggle row count into mToggleRowPort; a
 * setting of 3 leaves the field as it is.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class ToggleRowPortHook extends XC_MethodHook {
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        if(ModSystemUI.togglesPanelRows!=3) {
            XposedHelpers.setIntField(param.thisObject, "mToggleRowPort", ModSystemUI.togglesPanelRows);
        }
    }
}
