/*
 * Delayed task: if a back double tap is still pending, it clears the flag and runs the single-tap
 * back action.
 */
package software.fensario.xmiui7;

final class PendingBackActionTask implements Runnable {

	@Override
	public void run() {
		if (!HwKeyHook.backDoubleTapPending) {
			return;
		}
		
		HwKeyHook.backDoubleTapPending = false;
		HwKeyHook.performAction(HwKeyHook.backSingleTapAction);
	}

}
