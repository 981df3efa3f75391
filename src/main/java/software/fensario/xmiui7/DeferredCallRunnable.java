package software.fensario.xmiui7;

/**
 * Clearing the flag before applying makes a second run do nothing.
 */
final class DeferredCallRunnable implements Runnable {

	@Override
	public void run() {
		if (!ModState.pending) {
			return;
		}
		
		ModState.pending = false;
		ModState.applyPending(ModState.pendingValue);
	}

}
