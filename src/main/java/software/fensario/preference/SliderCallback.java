package software.fensario.preference;

import android.widget.LinearLayout;

/**
 * Callback for a SliderPreference, set with setSliderListener.
 *
 */
public interface SliderCallback {
	/**
	 * Called with the LinearLayout container of the slider dialog when the
	 * dialog view is created.
	 *
	 * @param container
	 *            the LinearLayout object contained by the Dialog
	 */
	public void onContainerReady(LinearLayout container);

	/**
	 * The current value has changed.
	 *
	 * @param value
	 *            The current value. Note: it does not get persisted until the
	 *            user hits okay.
	 * @param preference
	 *            The object that has changed value.
	 */
	public void onValueChanged(int value, SliderPreference preference);
}
