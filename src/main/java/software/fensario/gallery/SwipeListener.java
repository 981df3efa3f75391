package software.fensario.gallery;

import android.view.MotionEvent;
import android.view.View;

/**
 * Callbacks from PanelLayout. onTouch receives every event before PanelLayout handles it.
 */
public interface SwipeListener {

	/**
	 * Called when a selection was made.
	 */
	void onItemSelected(int item);

	/**
	 * Called while drawing for each child near the center, with its offset in items.
	 */
	void onScroll(View v, float position);

	/**
	 * All touch events on the view are sent to this.
	 */
	void onTouch(MotionEvent event);
}
