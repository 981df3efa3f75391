/*
 * Copies the row checkbox's new state into the SliderPreference and persists it under the
 * preference's separate enable key.
 */
package software.fensario.preference;

import android.view.View;

class CheckBoxClickListener implements View.OnClickListener {
	final SliderPreference preference;

	CheckBoxClickListener(SliderPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(View v) {
		preference.checked = preference.checkBox.isChecked();
		preference.persistBoolean(preference.checked);
	}
}
