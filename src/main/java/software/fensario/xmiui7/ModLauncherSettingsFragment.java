/*
 * Holds the launcher workspace settings screen. onCreate loads the pref_mihome preference tree
 * into a world-readable preference file, gives the four workspace sliders one shared slider
 * listener and refreshes the summaries. While the activity is started, every preference change
 * shows a toast saying an apply or reboot is needed. Tapping the apply entry sends the launcher
 * apply broadcast and closes the task's activities.
 */
package software.fensario.xmiui7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import software.fensario.preference.SliderCallback;
import software.fensario.preference.SliderPreference;

public class ModLauncherSettingsFragment extends SettingsActivity {

    /**
     * Static, so every instance of this screen shares it. onCreate assigns it, and onStart's
     * registration relies on that because onCreate runs before onStart.
     */
    protected static SharedPreferences sharedPreferences;
    /**
     * One listener object serves all four sliders. It is built with this activity during field
     * initialisation, before onCreate runs.
     */
    SliderCallback sliderListener = new WorkspaceSliderListener(this);
    SliderPreference iconSizeSlider, cellWidthSlider, cellHeightSlider, iconTextSizeSlider;

    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle bundle) {
        xMIUIApp.applyTheme(this);
        super.onCreate(bundle);
        // Must be set before addPreferencesFromResource so the file is opened with it.
        getPreferenceManager().setSharedPreferencesMode(MODE_WORLD_READABLE);
        addPreferencesFromResource(R.xml.pref_mihome);
        // Read after addPreferencesFromResource, so it is the same file the loaded preferences
        // write to.
        sharedPreferences = getPreferenceScreen().getSharedPreferences();
        iconSizeSlider = (SliderPreference) findPreference("pref_cat_launcher_workspace_icon_size");
        cellWidthSlider = (SliderPreference) findPreference("pref_cat_launcher_workspace_cell_width");
        cellHeightSlider = (SliderPreference) findPreference("pref_cat_launcher_workspace_cell_height");
        iconTextSizeSlider = (SliderPreference) findPreference("pref_cat_launcher_workspace_icon_text_size");
        // findPreference returns null for a key the XML does not declare, so all four keys must
        // exist in pref_mihome or these calls fail.
        iconSizeSlider.setSliderListener(sliderListener);
        cellWidthSlider.setSliderListener(sliderListener);
        cellHeightSlider.setSliderListener(sliderListener);
        iconTextSizeSlider.setSliderListener(sliderListener);
        updateSummariesRecursive(getPreferenceScreen());
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if (!TextUtils.isEmpty(key)) {
            // Only the apply entry acts. Clicks on any other preference, keyed or not, fall
            // through to returning true.
            if (key.equals("pref_cat_launcher_apply")) {
                Intent intent = new Intent();
                intent.setAction("software.fensario.xmiui7.MOD_LAUNCHER_APPLY");
                sendBroadcast(intent);
                // Runs after the broadcast is sent. finishAffinity closes this activity and those
                // below it in the task that share its affinity.
                finishAffinity();
            }
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Every change gets this toast whatever its key, because nothing here is broadcast until
        // the apply entry is tapped.
        Toast.makeText(this, R.string.need_apply_or_reboot, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so changes are only reported while the screen is
        // started.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

}
