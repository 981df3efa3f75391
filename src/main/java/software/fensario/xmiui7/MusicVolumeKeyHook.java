/*
 * Turns volume keys into long-press media controls while the screen is not fully on and music is
 * playing. On key down it clears the shared longPressTriggered flag, posts the long-press task
 * through HwKeyHook and swallows the event. On key up it cancels that task. If the task already
 * fired, it swallows the release; otherwise it replays the press, so a short tap still changes the
 * volume.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

/**
 * 
 * Hook that dispatches volume key long press
 *
 */

final class MusicVolumeKeyHook extends XC_MethodHook {
    
    MusicVolumeKeyHook(int priority) {
        super(priority);
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) {
        KeyEvent event = (KeyEvent) param.args[0];
        int code = event.getKeyCode();
        boolean mScreenOnFully = XposedHelpers.getBooleanField(param.thisObject, "mScreenOnFully");
        HwKeyHook.audioManager = (AudioManager) HwKeyHook.context.getSystemService(Context.AUDIO_SERVICE);
        if (!mScreenOnFully && null != HwKeyHook.audioManager) {
            boolean isPlaying = HwKeyHook.audioManager.isMusicActive();
            if (isPlaying) {
                if (code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        HwKeyHook.longPressTriggered = false;
                        HwKeyHook.postLongPress(param.thisObject, code);
                        // setResult stops the original method from running for this event.
                        param.setResult(0);
                    } else {
                        HwKeyHook.cancelLongPress(param.thisObject);
                        if (HwKeyHook.longPressTriggered) {
                            param.setResult(0);
                        } else {

                            // Only the down event is replayed here. Since no result is set, the
                            // original method then also runs for this up event, which gives a
                            // normal down-up pair. invokeOriginalMethod skips the hooks, so the
                            // replay does not re-enter this one.
                            Object[] args = {new KeyEvent(KeyEvent.ACTION_DOWN, code), param.args[1]};
                            XposedBridge.invokeOriginalMethod(param.method, param.thisObject,
                                    args);
                        }
                    }
                }
            }
        }
    }

}
