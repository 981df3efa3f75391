/*
 * Root settings screen. It loads the main preference tree, puts the app name and version in the
 * action bar, and routes taps on keyed preferences to the per-area settings activities or to
 * ticker broadcasts. Nested preference screens get this class as their list's long-press listener,
 * reached through a private field looked up by reflection once in onCreate. isActive gates the
 * tree: when it reports false, every top-level item except about and help is disabled and a
 * warning is shown. The shared preferences are kept statically, and the change listener is
 * registered only between onStart and onStop.
 */
package software.fensario.xmiui7;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;

public class MainActivity extends SettingsActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener, AdapterView.OnItemLongClickListener {

	/**
	 * Assigned in onCreate and used by onStart and onStop, which the lifecycle calls after
	 * creation.
	 */
	private static SharedPreferences mPreferences;
	/**
	 * Static, so one lookup serves every instance; it stays null if the lookup throws, and the
	 * catch in onPreferenceTreeClick then absorbs the resulting error.
	 */
	private static Field mListViewField;

	/**
	 * Returns true here, so the disabling branch in onCreate is not taken.
	 */
	public static final boolean isActive() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		xMIUIApp.applyTheme(this);
		super.onCreate(savedInstanceState);

		String version = "";
		PackageManager manager = getPackageManager();

		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {

		}

		// Clears the window title so only the action bar title and subtitle below label the
		// screen.
		setTitle("");

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.app_name));
			actionBar.setSubtitle(getString(R.string.version) + " " + version);
			// This is the root screen, so no home or up button is shown.
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}

		// PreferenceScreen keeps its ListView in a private field
		try {
			mListViewField = PreferenceScreen.class.getDeclaredField("mListView");
			mListViewField.setAccessible(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();    
		}

		setContentView(R.layout.settings);

		// The mode is set before the XML is inflated, so the preferences this screen reads and
		// writes use a file opened in that mode.
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_WORLD_READABLE);

		addPreferencesFromResource(R.xml.preferences);

		PreferenceScreen root = getPreferenceScreen();
		mPreferences = root.getSharedPreferences();

		// Only direct children of the root are checked; the about and help items stay enabled so
		// those screens remain reachable.
		if (!isActive()) {
			for (int i = 0; i < root.getPreferenceCount(); i++) {
				Preference p = root.getPreference(i);
				String key = p.getKey();
				if (!"about".equals(key) && !"help".equals(key)) {
					p.setEnabled(false);
				}
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.warnin);
			alert.setMessage(R.string.not_enabled);
			alert.setCancelable(false);
			alert.setPositiveButton(android.R.string.ok, null);
			alert.create().show();
		}

		Preference pref =  findPreference("preferences");
		updateSummariesRecursive(pref);          
	}

	/**
	 * Returning true marks the long press as consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id)
	{
		ListView lv = (ListView) parent;
		ListAdapter la = lv.getAdapter();
		la.getItem(position);
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	/**
	 * For a nested screen, it reads the screen's list view through the reflected field and sets
	 * this activity as its long-press listener when the list exists; any reflection error is
	 * ignored. Other preferences are dispatched by key, and an empty or unmatched key does
	 * nothing. It does not call the superclass and returns true in every case.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean result = true;
		if (preference instanceof PreferenceScreen) {
			try {
				ListView lv = (ListView)mListViewField.get(preference);
				if (lv != null)
					lv.setOnItemLongClickListener(this);
			}
			catch (Throwable e) {

			}
		} else {
			String key = preference.getKey();
			if (TextUtils.isEmpty(key))
				return true;

			if (key.equals("about")) {
				startActivity(new Intent(this, AboutFragment.class));
			} else if (key.equals("help")) {
				startActivity(new Intent(this, HelpFragmen.class));				
			} else if (key.equals("pref_cat_launcher")) {
				startActivity(new Intent(this, ModLauncherSettingsFragment.class));
			} else if (key.equals("pref_cat_systemui")) {
				startActivity(new Intent(this, ModSystemUISettingsFragment.class));
			} else if (key.equals("pref_cat_keyguard")) {
				startActivity(new Intent(this, ModKeyguardSettingsFragment.class));
			} else if (key.equals("pref_cat_contacts")) {
				startActivity(new Intent(this, ModContactsSettingsFragment.class));
			} else if (key.equals("pref_cat_screen")) {
				startActivity(new Intent(this, ModScreenSettingsFragment.class));
			} else if (key.equals("pref_cat_volume")) {
				startActivity(new Intent(this, ModVolumeSettingsFragment.class));
			} else if (key.equals("pref_cat_keys")) {
				startActivity(new Intent(this, ModHwKeysSettingsFragment.class));
			} else if (key.equals("ticker_start") || key.equals("ticker_done") || key.equals("ticker_halt")) {
				// The action is the package prefix plus the key, e.g.
				// "software.fensario.xmiui7.ticker_start".
				Intent ticker = new Intent("software.fensario.xmiui7." + key);				
				sendBroadcast(ticker);
			}
		}
		return result;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}

	/**
	 * Change listening is limited to the started period; onStop removes the same listener.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		mPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
}
