/*
 * Before the hooked method runs with a KeyEvent as its second argument and an int as its third,
 * tags Back and Menu events carrying FLAG_FROM_SYSTEM and, while hardware keys are disabled, Home,
 * Menu and Back events whose third argument lacks bit 0x1000000. Nothing is tagged while
 * HwKeyHook.keysEnabled is off.
 */
package software.fensario.xmiui7;

import android.view.KeyEvent;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class KeyFlagHook extends XC_MethodHook {
    protected void afterHookedMethod(final MethodHookParam methodHookParam) {
    }

    protected void beforeHookedMethod(final MethodHookParam methodHookParam) {
        if (HwKeyHook.keysEnabled) {
            KeyEvent keyEvent = (KeyEvent) methodHookParam.args[1];
            int keyCode = keyEvent.getKeyCode();
            boolean isFromSystem = (keyEvent.getFlags() & KeyEvent.FLAG_FROM_SYSTEM) != 0;
            boolean isInjected = ((Integer) methodHookParam.args[2] & 0x1000000) != 0;
            // Only the keys that PhoneKeyHandler handles are marked; it takes the mark off again.
            if ((isFromSystem && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU))
                    || (HwKeyHook.disableHardwareKeys && !isInjected && (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)))
                XposedHelpers.setIntField(keyEvent, "mKeyCode", keyCode | 0x1000);
        }
    }

}
