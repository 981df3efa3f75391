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
            int keyCode = keyEvent.getKeyCode();
            boolean isFromSystem = (keyEvent.getFlags() & 8) != 0;
            boolean isVirtualHardKey = (((Integer) methodHookParam.args[2]).intValue() & 0x1000000) != 0;
            // Only the keys that PhoneKeyHandler handles are marked; it takes the mark off again.
            if ((isFromSystem && (keyCode == 4 || keyCode == 82))
                    || (HwKeyHook.disableHardwareKeys && !isVirtualHardKey && (keyCode == 3 || keyCode == 82 || keyCode == 4)))
                XposedHelpers.setIntField(keyEvent, "mKeyCode", keyCode | 0x1000);
        }
    }

}
