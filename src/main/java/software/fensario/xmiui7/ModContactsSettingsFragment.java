/*
 * Contacts settings screen. A change to any of four keys is sent at once as a MOD_CONTACTS_APPLY
 * broadcast carrying only that setting, with a toast saying it applied; any other key gets a toast
 * asking to apply or reboot. The apply item sends the same action with restart set and closes this
 * task's activities. The static preferences field is set in onCreate and used to register the
 * change listener only while the screen is started.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class ModContactsSettingsFragment extends SettingsActivity {

	/**
	 * Static and reassigned by each onCreate, so it holds the preferences of the most recently
	 * created instance.
	 */
	protected static SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		xMIUIApp.applyTheme(this);
		super.onCreate(savedInstanceState);

		getPreferenceManager().setSharedPreferencesMode(Context.MODE_WORLD_READABLE);
		addPreferencesFromResource(R.xml.pref_contacts);	

		preferences = getPreferenceScreen().getSharedPreferences();

		updateSummariesRecursive(getPreferenceScreen());
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Items with no key, and keys other than the apply item, are ignored; true is returned in
		// every case.
		String key = preference.getKey();
		if (TextUtils.isEmpty(key))
			return true;

		if (key.equals("pref_cat_contacts_apply")) {
			Intent apply = new Intent();
			apply.setAction("software.fensario.xmiui7.MOD_CONTACTS_APPLY");
			apply.putExtra("restart", true);
			sendBroadcast(apply);
			// Closes this activity together with those below it in the task that share its
			// affinity.
			finishAffinity();
		}

		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);		

		// Starts as applied; only the last branch changes it.
		int applied = R.string.applied;
		if (key.equals("pref_cat_contacts_audio_route_by_proximity_sensor")) {
			Intent apply = new Intent("software.fensario.xmiui7.MOD_CONTACTS_APPLY");
			boolean byProximityEnabled = sharedPreferences.getBoolean("pref_cat_contacts_audio_route_by_proximity_sensor", false);
			apply.putExtra("audio_route", byProximityEnabled);
			sendBroadcast(apply);
		} else if (key.equals("pref_cat_contacts_call_answer_by_proximity_sensor")) {
			Intent apply = new Intent("software.fensario.xmiui7.MOD_CONTACTS_APPLY");
			boolean answerByProximityEnabled = sharedPreferences.getBoolean("pref_cat_contacts_call_answer_by_proximity_sensor", false);
			apply.putExtra("call_answer", answerByProximityEnabled);
			// The delay is sent with the flag in the same broadcast, 500 if never stored. A change
			// to the delay key alone is not broadcast and gets the apply-or-reboot toast.
			int delay = sharedPreferences.getInt("pref_cat_contacts_call_answer_by_proximity_sensor_delay", 500);
			apply.putExtra("delay", delay);
			sendBroadcast(apply);
		} else if (key.equals("pref_cat_contacts_rising_ringer_volume")) {
			Intent apply = new Intent("software.fensario.xmiui7.MOD_CONTACTS_APPLY");
			boolean risingVolumeEnabled = sharedPreferences.getBoolean(key, false);
			apply.putExtra("rising_ringer_volume", risingVolumeEnabled);
			sendBroadcast(apply);
		} else if (key.equals("pref_cat_contacts_rising_ringer_volume_time")) {
			Intent apply = new Intent("software.fensario.xmiui7.MOD_CONTACTS_APPLY");
			// 15 when nothing has been stored yet.
			int risingVolumeTime = sharedPreferences.getInt(key, 15);
			apply.putExtra("rising_ringer_volume_time", risingVolumeTime);
			sendBroadcast(apply);
		} else {
			applied = R.string.need_apply_or_reboot;
		}

		Toast.makeText(this, applied, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

}
