/*
 * Turns slider progress into the value shown while the user drags a SliderPreference's seek bar.
 */
package software.fensario.preference;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SliderPreference preference;

	SeekBarListener(SliderPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress counts from minValue. Example: min 0, step 5 and progress 23 show round(4.6) *
		// 5 = 25.
		int newValue = preference.minValue + progress;

		// Snap to the nearest multiple of step.
		if (preference.step != 1 && newValue % preference.step != 0)
			newValue = Math.round((float) newValue / preference.step)
					* preference.step;
		// Only user drags update the text, the callback and the stored progress. The progress is
		// kept unsnapped, and onDialogClosed snaps it again.
		if (fromUser) {
			preference.valueText.setText(String.valueOf(newValue));
			preference.progress = progress;
			
			if (preference.sliderListener != null) {
				preference.sliderListener.onValueChanged(newValue, preference);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
