/*
 * Hardware key settings. Changes to keys containing the menu, home or back parts, and to the
 * enable key, are sent at once in a MOD_HWKEYS_APPLY broadcast carrying the key and its value. The
 * navigation bar switch sends its own extra on the same action. The apply item sends
 * MOD_SYSTEMUI_APPLY with restart set and closes this task's activities.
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
public class ModHwKeysSettingsFragment extends SettingsActivity {

	protected static SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		xMIUIApp.applyTheme(this);
		super.onCreate(savedInstanceState);

		getPreferenceManager().setSharedPreferencesMode(Context.MODE_WORLD_READABLE);
		addPreferencesFromResource(R.xml.pref_hwkeys);	

		preferences = getPreferenceScreen().getSharedPreferences();

		updateSummariesRecursive(getPreferenceScreen());
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		if (TextUtils.isEmpty(key))
			return true;

		if (key.equals("pref_cat_keys_apply")) {
			Intent apply = new Intent();
			apply.setAction("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
			apply.putExtra("restart", true);
			sendBroadcast(apply);
			finishAffinity();
		}

		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);		

		int applied = R.string.need_apply_or_reboot;
		// The match is on substrings, so any key containing "pref_cat_keys_back" anywhere is sent.
		// The lockscreen double-tap home key is the one exclusion and falls to the reboot toast.
		if (key.contains("pref_cat_keys_menu") || (key.contains("pref_cat_keys_home") && !key.equals("pref_cat_keys_home_doubletap_on_lockscreen_lockscreen_enable")) || key.contains("pref_cat_keys_back") || key.equals("pref_cat_keys_enable")) {
			Intent apply = new Intent("software.fensario.xmiui7.MOD_HWKEYS_APPLY");
			apply.putExtra("key", key);
			// The type is chosen from the key name. A key containing enable or disable is read as
			// a boolean; any other is read as a string, with "0" as the default.
			if (key.contains("enable") || key.contains("disable")) {
				boolean enable = sharedPreferences.getBoolean(key, false);
				apply.putExtra("val", enable);
			} else {
				String value = sharedPreferences.getString(key, "0");
				apply.putExtra("val", value);
			}
			sendBroadcast(apply);
			applied = R.string.applied;
		} else if (key.equals("pref_cat_settings_show_naviagation_bar")) {
			Intent apply = new Intent();
			apply.setAction("software.fensario.xmiui7.MOD_HWKEYS_APPLY");
			boolean showNavigationBar = sharedPreferences.getBoolean(key, false);
			apply.putExtra("show_navigation_bar", showNavigationBar);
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
