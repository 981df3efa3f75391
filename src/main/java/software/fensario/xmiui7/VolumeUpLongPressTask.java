package software.fensario.xmiui7;

import android.view.KeyEvent;

/**
 * 
 * Long press task for volume up key
 *
 */

class VolumeUpLongPressTask implements Runnable {
    
    final VolumeLongPressInstaller owner;
    
    VolumeUpLongPressTask(VolumeLongPressInstaller owner) {
        this.owner = owner;
    }

    /**
     * longPressTriggered is set before launching, so the key release is swallowed instead of replayed.
     */
    @Override
    public void run() {
        HwKeyHook.longPressTriggered = true;
        HwKeyHook.sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

}
