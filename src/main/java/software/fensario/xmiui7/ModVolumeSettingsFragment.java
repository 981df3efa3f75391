/*
 * Holds the volume settings screen. onCreate loads pref_volume into a world-readable preference
 * file and refreshes the summaries. While the activity is started, a change to any of the ten
 * listed keys is read back and sent at once as a volume apply broadcast with one extra, followed
 * by an applied toast. Any other key only gets a toast saying a reboot is needed. There is no
 * apply entry here: clicks are consumed without action.
 */
package software.fensario.xmiui7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.util.Set;

@SuppressWarnings("deprecation")
public class ModVolumeSettingsFragment extends SettingsActivity {

    /**
     * Static and shared by all instances. It is set in onCreate, which runs before onStart
     * registers the change listener on it.
     */
    protected static SharedPreferences sharedPreferences;

    protected void onCreate(Bundle bundle) {
        xMIUIApp.applyTheme(this);
        super.onCreate(bundle);

        getPreferenceManager().setSharedPreferencesMode(MODE_WORLD_READABLE);
        addPreferencesFromResource(R.xml.pref_volume);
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
        super.onSharedPreferenceChanged(sharedPreferences, key);

        // This screen's fallback message is need_reboot, not the need_apply_or_reboot used by the
        // other settings screens.
        int alertId = R.string.need_reboot;
        // Each branch sends only the value that changed, read back from the preferences. The
        // switches fall back to false when no value is stored.
        if (key.equals("pref_cat_volume_use_volume_panels")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_VOLUME_APPLY");
            intent.putExtra("use_volume_panels", sharedPreferences.getBoolean(key, false));
            sendBroadcast(intent);
            alertId = R.string.applied;
        } else if (key.equals("pref_cat_volume_unlink_notification")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_VOLUME_APPLY");
            intent.putExtra("unlink_notification_volume", sharedPreferences.getBoolean(key, false));
            sendBroadcast(intent);
            alertId = R.string.applied;
        } else if (key.equals("pref_cat_volume_panel_timeout")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_VOLUME_APPLY");
            // The 3000 fallback applies only when the key has no stored value. The stored timeout
            // is sent unchanged.
            intent.putExtra("volume_panel_timeout", sharedPreferences.getInt(key, 3000));
            sendBroadcast(intent);
            alertId = R.string.applied;
        } else if (key.equals("pref_cat_volume_panels")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_VOLUME_APPLY");
            // The set is copied into a String[] sized to match it. Element order follows the set's
            // iteration order, which the Set interface does not define, so the receiver should not
            // rely on it.
            Set stringSet = sharedPreferences.getStringSet(key, null);
            intent.putExtra("volume_panels", (String[]) stringSet.toArray(new String[stringSet.size()]));
            sendBroadcast(intent);
            alertId = R.string.applied;
        } else if (key.equals("pref_cat_volume_ringer_max")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_VOLUME_APPLY");
            // The maximums fall back to 7 for ringer, notifications, alarm and call, and to 15 for
            // media and Bluetooth, used only when the key has no stored value.
            intent.putExtra("ringer_volume_max", sharedPreferences.getInt(key, 7));
            sendBroadcast(intent);
            alertId = R.string.applied;
        } else if (key.equals("pref_cat_volume_notifications_max")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_VOLUME_APPLY");
            intent.putExtra("notifications_volume_max", sharedPreferences.getInt(key, 7));
            sendBroadcast(intent);
            alertId = R.string.applied;
        } else if (key.equals("pref_cat_volume_media_max")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_VOLUME_APPLY");
            intent.putExtra("media_volume_max", sharedPreferences.getInt(key, 15));
            sendBroadcast(intent);
            alertId = R.string.applied;
        } else if (key.equals("pref_cat_volume_alarm_max")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_VOLUME_APPLY");
            intent.putExtra("alarm_volume_max", sharedPreferences.getInt(key, 7));
            sendBroadcast(intent);
            alertId = R.string.applied;
        } else if (key.equals("pref_cat_volume_call_max")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_VOLUME_APPLY");
            intent.putExtra("call_volume_max", sharedPreferences.getInt(key, 7));
            sendBroadcast(intent);
            alertId = R.string.applied;
        } else if (key.equals("pref_cat_volume_bluetooth_max")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_VOLUME_APPLY");
            intent.putExtra("bluetooth_volume_max", sharedPreferences.getInt(key, 15));
            sendBroadcast(intent);
            alertId = R.string.applied;
        }

        // Shown once per change, after any broadcast, whichever branch ran.
        Toast.makeText(this, alertId, Toast.LENGTH_SHORT).show();
    }
	
	@Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so changes are broadcast only while the screen is
        // started.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    public void onStop() {
        super.onStop();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
