/*
 * Holds the screen (display) settings page. onCreate loads pref_screen into a world-readable
 * preference file and refreshes the summaries. While the activity is started, a change to one of
 * the three dim-layer keys is sent at once in a systemui apply broadcast carrying that single
 * value, then confirmed with an applied toast. Any other key only gets a toast saying an apply or
 * reboot is needed.
 */
package software.fensario.xmiui7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class ModScreenSettingsFragment extends SettingsActivity {
    /**
     * Static and shared by all instances. It is set in onCreate before onStart registers the
     * change listener on it.
     */
    protected static SharedPreferences sharedPreferences;

    protected void onCreate(Bundle bundle) {
        xMIUIApp.applyTheme(this);
        super.onCreate(bundle);
        getPreferenceManager().setSharedPreferencesMode(MODE_WORLD_READABLE);
        addPreferencesFromResource(R.xml.pref_screen);
        sharedPreferences = getPreferenceScreen().getSharedPreferences();
        updateSummariesRecursive(getPreferenceScreen());
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Reports every click as handled without acting on any of them.
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Default message, replaced only when one of the branches below broadcasts the change.
        int alertId = R.string.need_apply_or_reboot;
        super.onSharedPreferenceChanged(sharedPreferences, key);


        // Each branch sends only the value that changed. For example, enabling the dim layer sends
        // dim_enabled=true. The value is read back from the preferences, so the false and 0
        // fallbacks apply only when the key has no stored value.
        if (key.equals("pref_cat_systemui_dim_layer_enable")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("dim_enabled", sharedPreferences.getBoolean(key, false));
            sendBroadcast(intent);
            alertId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_dim_layer_color")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("dim_color", sharedPreferences.getInt(key, 0));
            sendBroadcast(intent);
            alertId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_dim_layer_power")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("dim_power", sharedPreferences.getInt(key, 0));
            sendBroadcast(intent);
            alertId = R.string.applied;
        }

        Toast.makeText(this, alertId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the toasts and broadcasts happen only while the
        // screen is started.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    public void onStop() {
        super.onStop();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

}
