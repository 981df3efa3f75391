/*
 * After the hooked fragment's onViewCreated, rereads preferences, stores the toggles panel column
 * count in ModSettingsHooks.columns and applies it to the fragment's dragGridView.
 */
package software.fensario.xmiui7;

import android.content.res.Resources;
import android.view.View;
import android.widget.GridView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;

final class ToggleColumnsHook extends XC_MethodHook {
	final XSharedPreferences preferences;
	
	ToggleColumnsHook(XSharedPreferences prefs) {
		this.preferences = prefs;
	}
	
	@Override
	protected void afterHookedMethod(MethodHookParam param) {
		preferences.reload();
		// Defaults to 3 columns when the preference is missing.
		ModSettingsHooks.columns = preferences.getInt("pref_cat_systemui_toggles_panel_columns", 3);
		View rootLayout = (View) param.args[0];
		Resources res = rootLayout.getContext().getResources();
		GridView grid = (GridView) rootLayout.findViewById(res.getIdentifier("dragGridView", "id", "com.android.settings"));
		// When the grid is not found, the count is still stored but no view changes.
		if (grid != null)
			grid.setNumColumns(ModSettingsHooks.columns);
	}
}
