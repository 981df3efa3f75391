/*
 * Shows the module's preference screen and keeps each preference summary ending in a line with the
 * label from R.string.pref_current_value and the current value. updateSummary rewrites one
 * preference, updateSummariesRecursive walks a group tree, and onSharedPreferenceChanged refreshes
 * the changed key. onCreate must set the label before any summary update, since the appended line
 * uses it.
 */
package software.fensario.xmiui7;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.view.MenuItem;

import miui.preference.PreferenceActivity;

import software.fensario.preference.SliderPreference;

/**
 * 
 * UI activity with application settings
 * 
 */

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    /**
     * Static, so it is shared by every instance and holds the label last loaded in onCreate.
     */
    private static String currentValueLabel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        xMIUIApp.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        currentValueLabel = getString(R.string.pref_current_value);
        this.getPreferenceManager().setSharedPreferencesMode(MODE_WORLD_READABLE);
    }

    /**
     * Child groups get updateSummary twice, once in the loop and once at the end of their own
     * recursive call. The second call replaces the first value line, so the result is the same.
     */
    protected void updateSummariesRecursive(Preference p) {
        if (p instanceof PreferenceGroup) {
            int count = ((PreferenceGroup) p).getPreferenceCount();
            for (int idx = 0; idx < count; idx++) {
                Preference pchild = ((PreferenceGroup) p).getPreference(idx);
                updateSummary(pchild);
                if (pchild instanceof PreferenceGroup) {
                    updateSummariesRecursive(pchild);
                }
            }
        }
        updateSummary(p);
    }

    public void updateSummary(Preference p) {
        String value = "";
        boolean known = true;
        if (p instanceof ListPreference) {
            ListPreference lp = (ListPreference) p;
            // A value absent from the entry values gives -1, and the summary is then left
            // untouched.
            int idx = lp.findIndexOfValue(lp.getValue());
            if (idx == -1) {
                return;
            }
            value = (String) lp.getEntries()[idx];
        } else if (p instanceof EditTextPreference) {
            EditTextPreference etp = (EditTextPreference) p;
            // A null text is concatenated as the word null in the value line.
            value = etp.getText();
        } else if (p instanceof SliderPreference) {
            value = String.valueOf(((SliderPreference)p).getSliderValue());
        }
        else {
            known = false;
        }
        if (known) {
            String summary = (String) p.getSummary();
            if (TextUtils.isEmpty(summary)) {
                summary = "";
            }
            // Cuts off an earlier value line so repeated updates replace it instead of stacking,
            // also when the summary starts with that line.
            int idx = summary.indexOf("\n" + currentValueLabel);
            if (idx >= 0) {
                summary = summary.substring(0, idx);
            }
            // Example: a summary made of a text line plus an old value line becomes that text line
            // plus one new line holding the label, a space and the new value.
            summary += "\n" + currentValueLabel + " " + value;
            p.setSummary(summary);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // findPreference returns null for a key not on this screen, and updateSummary then
            // does nothing; any exception here is dropped.
            Preference pref = findPreference(key);
            updateSummary(pref);
        } catch (Exception e) {
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
