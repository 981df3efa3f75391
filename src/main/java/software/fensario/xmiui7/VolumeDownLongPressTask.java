/*
 * Long-press action for volume down: run() sets the shared longPressTriggered flag and sends a
 * previous-track media key through HwKeyHook.
 */
package software.fensario.xmiui7;

import android.view.KeyEvent;

/**
 * 
 * Long press task for volume down key
 *
 */

class VolumeDownLongPressTask implements Runnable {
    
    final VolumeLongPressInstaller owner;
    
    VolumeDownLongPressTask(VolumeLongPressInstaller owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        // The flag is set before the key is sent, so the later key release is swallowed instead of
        // replayed.
        HwKeyHook.longPressTriggered = true;
        HwKeyHook.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

}
