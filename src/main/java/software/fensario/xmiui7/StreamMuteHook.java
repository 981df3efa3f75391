package software.fensario.xmiui7;

import android.media.AudioManager;

import de.robv.android.xposed.XC_MethodHook;

/**
 * 
 * Hook to report a stream as muted if its volume level is zero
 *
 */

final class StreamMuteHook extends XC_MethodHook {
    
    /**
     * Only changes a false result to true, and only when the stream volume is zero. Voice call and
     * Bluetooth SCO keep the original answer.
     */
    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        if (VolumeMod.useVolumePanels) {
            int stream = (Integer)param.args[0];
            if (stream != AudioManager.STREAM_VOICE_CALL && stream != AudioManager.STREAM_BLUETOOTH_SCO) {
                if (!(Boolean)param.getResult()) {
                    int current = VolumeMod.audioManager.getStreamVolume(stream);
                    if (0 == current) {
                        param.setResult(true);
                    }
                }
            }
        }
    }

}
