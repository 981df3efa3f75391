/*
 * After the hooked method returns, creates the volume up and volume down long-press tasks. It
 * stores them on the hooked object as extra fields named mVolumeUpLongPress and
 * mVolumeDownLongPress, where later code can look them up by those names.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

/**
 * 
 * Hook that attaches volume key long press tasks to the hooked instance
 *
 */

final class VolumeLongPressInstaller extends XC_MethodHook {
    
    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        Runnable upRunnable = new VolumeUpLongPressTask(this);
        Runnable downRunnable = new VolumeDownLongPressTask(this);
        XposedHelpers.setAdditionalInstanceField(param.thisObject, "mVolumeUpLongPress", upRunnable);
        XposedHelpers.setAdditionalInstanceField(param.thisObject, "mVolumeDownLongPress", downRunnable);
    }

}
