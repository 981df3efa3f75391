package software.fensario.xmiui7;

import android.view.KeyEvent;
import android.view.Surface;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class KeyEventHook extends XC_MethodHook
{
	
	KeyEventHook(int priority)
	{
		super(priority);
	}

	protected void beforeHookedMethod(MethodHookParam param) {
		int rotation;
		if (HwKeyHook.keysEnabled){
		
		KeyEvent event = (KeyEvent) param.args[0];
		int policyFlags = ((Integer) param.args[1]).intValue();
		boolean down = (event.getAction() == 0);
		boolean canceled = event.isCanceled();
		int keyCode = event.getKeyCode();
		boolean isInjected = (0x1000000 & policyFlags) != 0;
		// volume keys swap
		if (HwKeyHook.swapVolumeKeys && !isInjected) {
			if (keyCode == 25) {
				rotation = XposedHelpers.getIntField(HwKeyHook.statusBarService, "mRotation");
				if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_180)) {
					HwKeyHook.handler.post(new VolumeUpInjector(this, event));
					param.setResult(Integer.valueOf(0));
					return;
				}
			} else if (keyCode == 24) {
				rotation = XposedHelpers.getIntField(HwKeyHook.statusBarService, "mRotation");
				if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_180)) {
					HwKeyHook.handler.post(new VolumeDownInjector(this, event));
					param.setResult(Integer.valueOf(0));
					return;
				}
			}
		}
		// track volume key presses for the volume chord
		if (HwKeyHook.callAnswerByVolumeKeys) {
			if (keyCode == 25) {
				if (down) {
					HwKeyHook.volumeUpHeld = true;
					HwKeyHook.volumeUpTime = event.getDownTime();
					HwKeyHook.trackSwitchTriggered = false;
					HwKeyHook.handleVolumeChord();
				}
				else {
					HwKeyHook.volumeUpHeld = false;
				}
			}
			if (keyCode == 24) {
				if (down) {
					HwKeyHook.volumeDownHeld = true;
					HwKeyHook.volumeDownTime = event.getDownTime();
					HwKeyHook.trackSwitchActive = false;
					HwKeyHook.handleVolumeChord();
				}
				else {
					HwKeyHook.volumeDownHeld = false;
				}
			}
		}
		}
	}
}
