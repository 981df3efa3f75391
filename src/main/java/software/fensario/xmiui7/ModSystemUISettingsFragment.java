/*
 * Holds the System UI settings screen. onCreate loads pref_systemui into a world-readable
 * preference file and refreshes the summaries. It also records which toggle indices from 0 to 29
 * ToggleManager gives a nonzero name, and attaches one shared slider listener to the toggle
 * panel's column and row sliders. While the activity is started, a change to a listed key is read
 * back from the preferences and sent at once as a systemui apply broadcast, followed by an applied
 * toast. Unlisted keys only toast that an apply or reboot is needed. The apply entry instead
 * broadcasts a restart request and closes the task's activities.
 */
package software.fensario.xmiui7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

import miui.app.ToggleManager;

import software.fensario.preference.SliderCallback;
import software.fensario.preference.SliderPreference;

@SuppressWarnings("deprecation")
public class ModSystemUISettingsFragment extends SettingsActivity {

    /**
     * Static and shared by all instances. It is assigned in onCreate before onStart registers the
     * change listener on it.
     */
    protected static SharedPreferences sharedPreferences;
    /**
     * Raw list of Integer toggle indices in ascending order, rebuilt on each onCreate.
     */
    ArrayList toggleIds;
    SliderPreference columnsSlider, rowsSlider;
    /**
     * Created during field initialisation with this activity, before onCreate runs, and shared by
     * both panel sliders.
     */
    SliderCallback sliderListener = new TogglePanelController(this);

    protected void onCreate(Bundle bundle) {
        xMIUIApp.applyTheme(this);
        super.onCreate(bundle);

        getPreferenceManager().setSharedPreferencesMode(MODE_WORLD_READABLE);
        addPreferencesFromResource(R.xml.pref_systemui);
        sharedPreferences = getPreferenceScreen().getSharedPreferences();
        updateSummariesRecursive(getPreferenceScreen());

        toggleIds = new ArrayList();
        // The try wraps the whole loop, so an exception from getName at any index ends the scan
        // and keeps only the indices found before it. For example, if index 12 throws, only
        // matches among 0 to 11 remain.
        try {
            int n = 0;
            while (n < 30) {
                if (ToggleManager.getName(n) != 0) {
                    toggleIds.add(Integer.valueOf(n));
                }
                n++;
            }
        } catch (Exception ignored) {
        }

        // Both keys must be declared in pref_systemui. findPreference returns null otherwise, and
        // the listener calls below would fail.
        columnsSlider = (SliderPreference) findPreference("pref_cat_systemui_toggles_panel_columns");
        rowsSlider = (SliderPreference) findPreference("pref_cat_systemui_toggles_panel_rows");
        columnsSlider.setSliderListener(sliderListener);
        rowsSlider.setSliderListener(sliderListener);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if (!TextUtils.isEmpty(key)) {
            // Unlike the change broadcasts, which carry setting values, this one carries
            // restart=true. finishAffinity then closes this activity and those below it in the
            // task that share its affinity.
            if (key.equals("pref_cat_systemui_apply")) {
                Intent intent = new Intent();
                intent.setAction("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
                intent.putExtra("restart", true);
                sendBroadcast(intent);
                finishAffinity();
            }
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Kept unless a branch below matches the key and broadcasts the change.
        int messageId = R.string.need_apply_or_reboot;
        super.onSharedPreferenceChanged(sharedPreferences, key);

        // Changing either the angle or its enable switch sends both current values, so the
        // receiver always gets a matched pair. For example, moving the angle to 30 while the
        // switch is off sends enable=false and angle=30, and recents_animation_apply=true goes
        // with them.
        if (key.equals("pref_cat_systemui_recents_animation_angle") || key.equals("pref_cat_systemui_recents_animation_angle_enable")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("recents_animation_apply", true);
            intent.putExtra("enable", sharedPreferences.getBoolean("pref_cat_systemui_recents_animation_angle_enable", false));
            intent.putExtra("angle", sharedPreferences.getInt("pref_cat_systemui_recents_animation_angle", 0));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_allow_hide_statusbar_clock")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("hide_statusbar_clock_apply", true);
            // This switch falls back to true when no value is stored, while the other switches in
            // this method fall back to false.
            intent.putExtra("allow", sharedPreferences.getBoolean(key, true));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_notification_tickers")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            // The two ticker switches are sent separately, each under its own extra, so changing
            // one does not resend the other.
            intent.putExtra("notification_ticker", sharedPreferences.getBoolean(key, false));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_notification_tickers_on_keyguard")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("ticker_show_on_keyguard", sharedPreferences.getBoolean(key, false));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_notification_ticker_segment_delay")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            // The 3000 fallback applies only when the key has no stored value, for example after
            // the key is removed. The stored delay is sent unchanged.
            intent.putExtra("ticker_segment_delay", sharedPreferences.getInt(key, 3000));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_expand_notifications_by_click")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("expand_notifications_by_click", sharedPreferences.getBoolean(key, false));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_toggles_panel_rows")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            // Rows and columns both fall back to 3 and are sent one at a time. Changing the column
            // count does not resend the rows.
            intent.putExtra("toggles_rows", sharedPreferences.getInt(key, 3));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_toggles_panel_columns")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("toggles_columns", sharedPreferences.getInt(key, 3));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_clock_pos")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            // Position lists store their choice as a string, so it is parsed before sending: a
            // stored "2" is sent as 2. A stored value that is not a decimal integer makes
            // Integer.valueOf throw.
            intent.putExtra("clock_position", Integer.valueOf(sharedPreferences.getString(key, "0")));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_clock_text_size")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            // The clock and network speed text sizes fall back to 11 and the battery text size to
            // 10 when unset.
            intent.putExtra("clock_text_size", sharedPreferences.getInt(key, 11));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_signal_cluster_pos")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            // Signal cluster, battery, status icon, battery text and network speed positions all
            // fall back to "2", while the clock and notification icon positions fall back to "0".
            intent.putExtra("signal_cluster_position", Integer.valueOf(sharedPreferences.getString(key, "2")));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_battery_pos")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("battery_position", Integer.valueOf(sharedPreferences.getString(key, "2")));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_battery_dimens_mult")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            // Every dimens_mult slider in this method falls back to 100 when unset and is sent as
            // the raw stored int.
            intent.putExtra("battery_dimens_mult", sharedPreferences.getInt(key, 100));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_battery_text_size")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("battery_text_size", sharedPreferences.getInt(key, 10));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_status_icons_pos")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("status_icons_position", Integer.valueOf(sharedPreferences.getString(key, "2")));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_status_icons_dimens_mult")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("status_icons_dimens_mult", sharedPreferences.getInt(key, 100));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_network_speed_pos")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("network_speed_position", Integer.valueOf(sharedPreferences.getString(key, "2")));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_network_speed_text_size")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("network_speed_text_size", sharedPreferences.getInt(key, 11));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_notification_icons_pos")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("notifications_icons_position", Integer.valueOf(sharedPreferences.getString(key, "0")));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_notification_icons_dimens_mult")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("notification_icons_dimens_mult", sharedPreferences.getInt(key, 100));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_right_wifi_icon")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("right_wifi_icon", sharedPreferences.getBoolean(key, false));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_battery_text_pos")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("battery_text_pos", Integer.valueOf(sharedPreferences.getString(key, "2")));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_omni_network_speed")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("omni_network_speed", sharedPreferences.getBoolean(key, false));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_network_speed_update_interval")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            // Interval fallback is 4000 when no value is stored. As with the other integer keys,
            // the value is read with getInt, so it must be stored as an int.
            intent.putExtra("network_speed_update_interval", sharedPreferences.getInt(key, 4000));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_signal_cluster_show")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            // Although it is sent under a show name, this value comes from a string list like the
            // position keys, so it is parsed the same way with "0" as the fallback.
            intent.putExtra("signal_cluster_show", Integer.valueOf(sharedPreferences.getString(key, "0")));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_signal_cluster_dimens_mult")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("signal_cluster_dimens_mult", sharedPreferences.getInt(key, 100));
            sendBroadcast(intent);
            messageId = R.string.applied;
        } else if (key.equals("pref_cat_systemui_statusbar_max_notification_icons_count") || key.equals("pref_cat_systemui_statusbar_max_notification_icons_count_enable")) {
            Intent intent = new Intent("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY");
            intent.putExtra("max_notification_icons_count_enable", sharedPreferences.getBoolean("pref_cat_systemui_statusbar_max_notification_icons_count_enable", false));
            intent.putExtra("max_notification_icons_count", sharedPreferences.getInt("pref_cat_systemui_statusbar_max_notification_icons_count", 10));
            sendBroadcast(intent);
            messageId = R.string.applied;
        }

        // Shown once per change, after any broadcast, so every change gets exactly one toast.
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so broadcasts for changes happen only while the
        // screen is started.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
