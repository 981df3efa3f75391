/*
 * Simulates a full key press of one key code: run() builds a down and an up KeyEvent and passes
 * each to InputManager.injectInputEvent, reached by reflection, logging any failure instead of
 * throwing.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

/**
 * 
 * Task for injecting synthetic key event
 * 
 */
final class KeyInjectTask implements Runnable {
    
    final int keyCode;
    
    KeyInjectTask(int code) {
        keyCode = code;
    }

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        try {
            InputManager inputManager = (InputManager) HwKeyHook.context.getSystemService(Context.INPUT_SERVICE);
            // Both events share the down time now - 50, and the up event is stamped 25 ms later,
            // so the press looks 25 ms long.
            XposedHelpers.callMethod(inputManager, "injectInputEvent", new KeyEvent(now - 50, now - 50, KeyEvent.ACTION_DOWN, keyCode, 0), 0);
            XposedHelpers.callMethod(inputManager, "injectInputEvent", new KeyEvent(now - 50, now - 25, KeyEvent.ACTION_UP, keyCode, 0), 0);
        } catch (Throwable e) {
            XposedBridge.log(e);
        }
    }

}
