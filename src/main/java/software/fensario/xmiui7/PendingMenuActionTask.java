package software.fensario.xmiui7;

/**
 * 
 * Delayed task for performing the pending menu key single tap action
 * 
 */

final class PendingMenuActionTask implements Runnable {
    
    @Override
    public void run() {
        // Clearing the flag first ensures the delayed action runs at most once.
        if (HwKeyHook.doubleTapPending) {
            HwKeyHook.doubleTapPending = false;
            HwKeyHook.performAction(HwKeyHook.menuSingleTapAction);
        }
    }

}
