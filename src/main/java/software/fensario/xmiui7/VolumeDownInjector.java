/*
 * Runnable that injects a new volume-down key event through the input service, copying action,
 * repeat count, meta state and device id from the stored event.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

class VolumeDownInjector implements Runnable {
    final KeyEventHook host;
    final KeyEvent keyEvent;

    VolumeDownInjector(KeyEventHook host, KeyEvent keyEvent) {
        this.host = host;
        this.keyEvent = keyEvent;
    }

    @Override
    public void run() {
        try {
            long uptimeMillis = SystemClock.uptimeMillis();
            // Down and event time both take the current uptime and 114 is passed as the scan code;
            // injectInputEvent is called by reflection with mode 0, and any failure is logged, not
            // rethrown.
            XposedHelpers.callMethod(
                HwKeyHook.context.getSystemService(Context.INPUT_SERVICE),
                "injectInputEvent",
                new KeyEvent(uptimeMillis, uptimeMillis, keyEvent.getAction(), KeyEvent.KEYCODE_VOLUME_DOWN, keyEvent.getRepeatCount(), keyEvent.getMetaState(), keyEvent.getDeviceId(), 114),
                0
            );
        } catch (Throwable t) {
            XposedBridge.log(t);
        }
    }
}
