package software.fensario.xmiui7;

import android.view.KeyEvent;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class KeyFlagHook extends XC_MethodHook {
    protected void afterHookedMethod(final MethodHookParam methodHookParam) {
    }

    protected void beforeHookedMethod(final MethodHookParam methodHookParam) {
        if (HwKeyHook.keysEnabled) {
            android.view.KeyEvent keyEvent = (android.view.KeyEvent) methodHookParam.args[1];
            keyEvent.getKeyCode();
            if ((keyEvent.getFlags() & 8) != 0) {
            }
            if ((((Integer) methodHookParam.args[2]).intValue() & 0x1000000) != 0) {
            }
            XposedHelpers.setIntField(keyEvent, "mKeyCode", keyEvent.getKeyCode() | 0x1000);
        }
    }

}
