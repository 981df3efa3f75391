/*
 * Dialog button handler that stores the time-pin preference as true with a synchronous commit. It
 * then checks the fragment's time-pin preference so the screen matches the stored value.
 */
package software.fensario.xmiui7;

import android.content.DialogInterface;

class PinEnableClickListener implements DialogInterface.OnClickListener {
	final ModKeyguardSettingsFragment fragment;
	
	PinEnableClickListener(ModKeyguardSettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		ModKeyguardSettingsFragment.preferences.edit().putBoolean("pref_cat_keyguard_time_pin", true).commit();
		fragment.timePinPreference.setChecked(true);
	}
}
