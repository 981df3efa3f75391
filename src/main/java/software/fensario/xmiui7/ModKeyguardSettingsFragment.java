/*
 * Lock screen settings. Most switches are broadcast on change as MOD_KEYGUARD_APPLY or
 * MOD_HWKEYS_APPLY. The screen also lets the user pick an installed widget provider for the lock
 * screen. The list is filled from AppWidgetManager with a none entry first. Choosing a provider
 * allocates an id from this activity's AppWidgetHost and binds it with the keyguard category. The
 * id is then either stored at once or stored in onActivityResult after the provider's configure
 * activity returns. The stored id sits under pref_cat_keyguard_widget_id, and each replacement or
 * clearing deletes the previous one. Width, height and gravity are enabled only while a widget is
 * chosen, and turning on the time PIN first asks for confirmation.
 */
package software.fensario.xmiui7;

import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

import software.fensario.preference.IconListPreference;
import software.fensario.preference.SliderCallback;
import software.fensario.preference.SliderPreference;

@SuppressWarnings("deprecation")
public class ModKeyguardSettingsFragment extends SettingsActivity {

	IconListPreference widgetPreference;	
	SliderPreference widthPreference;
	SliderPreference heightPreference;
	ListPreference gravityPreference;
	CheckBoxPreference timePinPreference;

	/**
	 * Same order as the list entries after index 0, so entry i maps to installedProviders.get(i -
	 * 1).
	 */
	List<AppWidgetProviderInfo> installedProviders;
	AppWidgetManager appWidgetManager;
	AppWidgetHost appWidgetHost;

	/**
	 * Holds the flattened component chosen while its configure activity is open, until
	 * onActivityResult. selectedWidgetId is the id bound for it.
	 */
	String selectedWidget;
	int selectedWidgetId;

	/**
	 * Static and reassigned by each onCreate; onStart, onStop and the widget id handling all use
	 * it.
	 */
	protected static SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		xMIUIApp.applyTheme(this);
		super.onCreate(savedInstanceState);

		getPreferenceManager().setSharedPreferencesMode(Context.MODE_WORLD_READABLE);
		addPreferencesFromResource(R.xml.pref_keyguard);	

		preferences = getPreferenceScreen().getSharedPreferences();

		appWidgetManager = AppWidgetManager.getInstance(this);
		// Ids allocated through this host must be released with deleteAppWidgetId on the same
		// host.
		appWidgetHost = new AppWidgetHost(this, 1262836039);

		installedProviders = appWidgetManager.getInstalledProviders();
		PackageManager pm = getPackageManager();

		// One extra slot holds the none entry at index 0, with an empty value and a null icon.
		CharSequence[] entries = new CharSequence[installedProviders.size() + 1];
		CharSequence[] entryValues = new CharSequence[installedProviders.size() + 1];
		Drawable[] entryIcons = new Drawable[installedProviders.size() + 1];

		entries[0] = getString(R.string.none);
		entryValues[0] = "";

		for (int i=0;i < installedProviders.size();i++) {
			AppWidgetProviderInfo provider = installedProviders.get(i);
			entries[i + 1] = provider.label;
			entryValues[i + 1] = provider.provider.flattenToString();
			// The icon is loaded from the provider package's resources; PackageManager.getDrawable
			// returns null when it cannot be found.
			entryIcons[i + 1] = pm.getDrawable(provider.provider.getPackageName(), provider.icon,  null);
		}

		widgetPreference = (IconListPreference)findPreference("pref_cat_keyguard_show_widget");
		widgetPreference.setEntries(entries);
		widgetPreference.setEntryValues(entryValues);
		widgetPreference.setEntryIcons(entryIcons);
		widgetPreference.setDefaultValue("");
		widgetPreference.setOnPreferenceChangeListener(this);

		widthPreference = (SliderPreference) findPreference("pref_cat_keyguard_widget_width");
		heightPreference = (SliderPreference) findPreference("pref_cat_keyguard_widget_height");
		gravityPreference = (ListPreference) findPreference("pref_cat_keyguard_widget_gravity");

		widthPreference.setSliderListener(sliderListener);
		heightPreference.setSliderListener(sliderListener);

		// With no widget chosen, size and gravity start disabled; onSharedPreferenceChanged
		// toggles them afterwards.
		if (TextUtils.isEmpty(widgetPreference.getValue())) {
			widthPreference.setEnabled(false);
			heightPreference.setEnabled(false);
			gravityPreference.setEnabled(false);
		}

		timePinPreference = (CheckBoxPreference) findPreference("pref_cat_keyguard_time_pin");
		timePinPreference.setOnPreferenceChangeListener(this);

		updateSummariesRecursive(getPreferenceScreen());

	}

	/**
	 * Handles the return from a provider's configure activity, request code 1. On success it saves
	 * the pending component into the list, closes the list dialog, swaps the stored widget id for
	 * the returned one, and then runs the change handler for the widget key.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {      
		// A cancelled configuration gives its bound id back.
		if (requestCode == 1 && (data == null || resultCode == RESULT_CANCELED))
			appWidgetHost.deleteAppWidgetId(selectedWidgetId);
		if (data != null) {
			if (requestCode == 1) {              
				if (resultCode != RESULT_CANCELED) {
					widgetPreference.setValue(selectedWidget);                  
					widgetPreference.getDialog().dismiss();

					// -1 if the result does not carry the extra.
					int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
					// Releases the previously stored id, -1 when none was stored, before the new
					// one replaces it.
					appWidgetHost.deleteAppWidgetId(preferences.getInt("pref_cat_keyguard_widget_id", -1));
					preferences.edit().putInt("pref_cat_keyguard_widget_id", appWidgetId).commit();
					updateSummary(widgetPreference);
					// Called explicitly after the commit, so the broadcast carries the newly
					// stored widget id.
					onSharedPreferenceChanged(preferences, "pref_cat_keyguard_show_widget");

				}
			}
		}
	}

	/**
	 * A field initializer, so it already exists when onCreate attaches it to both sliders.
	 */
	SliderCallback sliderListener = new WidgetSliderListener(this);

	/**
	 * Returning false stops the list or checkbox from saving the new value. For the widget list,
	 * the none entry (position 0) and an unknown value (-1) skip the binding and return true, so
	 * an empty choice is saved and handled by onSharedPreferenceChanged.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object object) {
		if (preference == widgetPreference) {
			String componentId = (String)object;
			int position = widgetPreference.findIndexOfValue(componentId);

			if (position > 0) {
				selectedWidget = componentId;
				// The entry index is one past the provider index because of the none entry; for
				// example, entry 3 maps to installedProviders.get(2).
				AppWidgetProviderInfo info = installedProviders.get(position - 1);	

				int appWidgetId = appWidgetHost.allocateAppWidgetId();
				ComponentName component = ComponentName.unflattenFromString(selectedWidget);

				Bundle options = new Bundle();
				options.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);

				// The id is bound before a configure activity gets it. A refused bind leaves the
				// value unsaved.
				if (!appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, component, options)) {
					appWidgetHost.deleteAppWidgetId(appWidgetId);
					return false;
				}

				// With a configure activity, false leaves the list value unchanged until
				// onActivityResult sets it, and the pending id waits in selectedWidgetId.
				if (info.configure != null) {
					selectedWidgetId = appWidgetId;
					Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
					intent.setComponent(info.configure);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					startActivityForResult(intent, 1);
					return false;
				} else {
					appWidgetManager.getAppWidgetInfo(appWidgetId);
					// Without a configure step, the old stored id is released and the new one
					// stored before true lets the list save the component.
					appWidgetHost.deleteAppWidgetId(preferences.getInt("pref_cat_keyguard_widget_id", -1));
					preferences.edit().putInt("pref_cat_keyguard_widget_id", appWidgetId).commit();
					return true;
				}
			}
		} else if (preference == timePinPreference) {
			// This reads the value still stored before the change, so false means the user is
			// switching it on. That path shows the warning and returns false, leaving
			// PinEnableClickListener to act on OK; switching off returns true directly.
			boolean enabled = preferences.getBoolean("pref_cat_keyguard_time_pin", false);
			if (!enabled) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.warnin);
				alert.setMessage(Html.fromHtml(getString(R.string.pref_cat_keyguard_time_pin_warning)));
				alert.setNegativeButton(android.R.string.cancel, null);
				alert.setPositiveButton(android.R.string.ok, new PinEnableClickListener(this));
				alert.create().show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the apply item acts: it sends MOD_KEYGUARD_APPLY with restart set and closes this
	 * task's activities. Every click returns true.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		if (TextUtils.isEmpty(key))
			return true;

		if (key.equals("pref_cat_keyguard_apply")) {
			Intent apply = new Intent();
			apply.setAction("software.fensario.xmiui7.MOD_KEYGUARD_APPLY");
			apply.putExtra("restart", true);
			sendBroadcast(apply);
			finishAffinity();
		}

		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);		

		// Starts as applied; only the last branch changes it.
		int applied = R.string.applied;
		if (key.equals("pref_cat_keyguard_show_next_alarm")) {
			Intent apply = new Intent("software.fensario.xmiui7.MOD_KEYGUARD_APPLY");
			boolean val = sharedPreferences.getBoolean(key, false);
			apply.putExtra("show_next_alarm", val);
			sendBroadcast(apply);
		} else if (key.equals("pref_cat_keyguard_show_widget") || 
				key.equals("pref_cat_keyguard_widget_width") ||
				key.equals("pref_cat_keyguard_widget_height") || 
				key.equals("pref_cat_keyguard_widget_gravity")) {

			// An empty widget choice releases the stored id, resets it to -1 and disables size and
			// gravity; any chosen widget enables them.
			if (TextUtils.isEmpty(sharedPreferences.getString("pref_cat_keyguard_show_widget", ""))) {
				appWidgetHost.deleteAppWidgetId(preferences.getInt("pref_cat_keyguard_widget_id", -1));
				preferences.edit().putInt("pref_cat_keyguard_widget_id", -1).commit();
				widthPreference.setEnabled(false);
				heightPreference.setEnabled(false);
				gravityPreference.setEnabled(false);
			} else {
				widthPreference.setEnabled(true);
				heightPreference.setEnabled(true);
				gravityPreference.setEnabled(true);
			}

			// Any of the four widget keys resends the whole widget state together. Width defaults
			// to 320, height to 160, and gravity, stored as a string by the list preference, is
			// parsed to an int with a default of "1".
			Intent apply = new Intent("software.fensario.xmiui7.MOD_KEYGUARD_APPLY");			
			apply.putExtra("show_widget", sharedPreferences.getString("pref_cat_keyguard_show_widget", ""));
			apply.putExtra("widget_id", sharedPreferences.getInt("pref_cat_keyguard_widget_id", -1));
			apply.putExtra("widget_width", sharedPreferences.getInt("pref_cat_keyguard_widget_width", 320));
			apply.putExtra("widget_height", sharedPreferences.getInt("pref_cat_keyguard_widget_height", 160));
			apply.putExtra("widget_gravity", Integer.parseInt(sharedPreferences.getString("pref_cat_keyguard_widget_gravity", "1")));

			sendBroadcast(apply);
		} else if (key.equals("pref_cat_keyguard_time_pin")) {
			Intent apply = new Intent("software.fensario.xmiui7.MOD_KEYGUARD_APPLY");
			boolean val = sharedPreferences.getBoolean("pref_cat_keyguard_time_pin", false);
			apply.putExtra("time_pin", val);
			sendBroadcast(apply);
		} else if (key.equals("pref_cat_keyguard_back_longpress_to_unlock")) {
			// Back long-press keys go to the hardware key action with the same key and val extras
			// as the hardware key screen.
			Intent apply = new Intent("software.fensario.xmiui7.MOD_HWKEYS_APPLY");
			apply.putExtra("key", key);
			boolean val = sharedPreferences.getBoolean(key, false);
			apply.putExtra("val", val);
			sendBroadcast(apply);
		} else if (key.equals("pref_cat_keyguard_back_longpress_to_unlock_delay")) {
			Intent apply = new Intent("software.fensario.xmiui7.MOD_HWKEYS_APPLY");
			apply.putExtra("key", key);
			// 5 when nothing has been stored yet.
			int val = sharedPreferences.getInt(key, 5);
			apply.putExtra("val", val);
			sendBroadcast(apply);
		} else if (key.equals("pref_cat_keyguard_widget_id")){
			return;
		} else {
			applied = R.string.need_apply_or_reboot;
		}

		Toast.makeText(this, applied, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Change listening is limited to the started period; onStop removes the same listener.
	 */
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
