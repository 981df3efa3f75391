package software.fensario.xmiui7;

import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

class VolumeUpInjector implements Runnable {
    final KeyEventHook host;
    final android.view.KeyEvent keyEvent;

    VolumeUpInjector(KeyEventHook host, KeyEvent keyEvent) {
        this.host = host;
        this.keyEvent = keyEvent;
    }

    @Override
    public void run() {
        try {
            long uptimeMillis = SystemClock.uptimeMillis();
            XposedHelpers.callMethod(
                (InputManager) HwKeyHook.context.getSystemService("input"),
                "injectInputEvent",
                new Object[] {
                    new KeyEvent(uptimeMillis, uptimeMillis, keyEvent.getAction(), 24, keyEvent.getRepeatCount(), keyEvent.getMetaState(), keyEvent.getDeviceId(), 115),
                    Integer.valueOf(0)
                }
            );
        } catch (Throwable t) {
            XposedBridge.log(t);
        }
    }
}
