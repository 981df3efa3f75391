/*
 * Touch listener for the custom volume panel's root view: a touch outside the panel schedules the
 * panel timeout with zero delay. It returns false, so the event is never consumed.
 */
package software.fensario.xmiui7;

import android.view.MotionEvent;
import android.view.View;

class PanelTouchListener implements View.OnTouchListener {
	
	final CreatePanelReplacement host;

	PanelTouchListener(CreatePanelReplacement host) {
		super();
		this.host = host;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			VolumeMod.scheduleTimeout(0);
		}
		return false;
	}
}
