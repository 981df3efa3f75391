/*
 * Xposed before-hook on a key handling method whose arguments are a KeyEvent followed by policy
 * flags, and it acts only while HwKeyHook.keysEnabled is set. In some screen rotations it swaps
 * the volume keys by posting an injector to HwKeyHook.handler and skipping the original method. It
 * also records volume key press state in HwKeyHook's static fields for the volume chord.
 */
package software.fensario.xmiui7;

import android.view.KeyEvent;
import android.view.Surface;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class KeyEventHook extends XC_MethodHook
{
	
	/**
	 * The priority is passed to XC_MethodHook, which uses it to order this hook among other hooks
	 * on the same method.
	 */
	KeyEventHook(int priority)
	{
		super(priority);
	}

	protected void beforeHookedMethod(MethodHookParam param) {
		int rotation;
		if (HwKeyHook.keysEnabled){
		
		KeyEvent event = (KeyEvent) param.args[0];
		int policyFlags = (Integer) param.args[1];
		boolean down = (event.getAction() == KeyEvent.ACTION_DOWN);
		boolean canceled = event.isCanceled();
		int keyCode = event.getKeyCode();
		// Events whose flags have bit 0x1000000 set count as injected and are left out of the swap
		// below.
		boolean isInjected = (0x1000000 & policyFlags) != 0;
		// volume keys swap
		if (HwKeyHook.swapVolumeKeys && !isInjected) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				rotation = XposedHelpers.getIntField(HwKeyHook.windowManager, "mRotation");
				// The swap applies only at rotation 90 or 180; at 0 or 270 the key continues to
				// chord tracking and to the original method.
				if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_180)) {
					HwKeyHook.handler.post(new VolumeUpInjector(this, event));
					// Setting a result skips the original method, and the return also skips the
					// chord tracking below for the swapped key.
					param.setResult(0);
					return;
				}
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				rotation = XposedHelpers.getIntField(HwKeyHook.windowManager, "mRotation");
				if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_180)) {
					HwKeyHook.handler.post(new VolumeDownInjector(this, event));
					param.setResult(0);
					return;
				}
			}
		}
		// track volume key presses for the volume chord
		if (HwKeyHook.callAnswerByVolumeKeys) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (down) {
					HwKeyHook.volumeDownHeld = true;
					// The down time is stored and the consumed flag cleared before
					// handleVolumeChord runs, so it sees the fresh press; a release only clears
					// the held flag.
					HwKeyHook.volumeDownTime = event.getDownTime();
					HwKeyHook.volumeDownConsumed = false;
					HwKeyHook.handleVolumeChord();
				}
				else {
					HwKeyHook.volumeDownHeld = false;
				}
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (down) {
					HwKeyHook.volumeUpHeld = true;
					HwKeyHook.volumeUpTime = event.getDownTime();
					HwKeyHook.volumeUpConsumed = false;
					HwKeyHook.handleVolumeChord();
				}
				else {
					HwKeyHook.volumeUpHeld = false;
				}
			}
		}
		}
	}
}
