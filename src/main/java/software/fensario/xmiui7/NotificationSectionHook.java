/*
 * After the hooked fragment's onViewCreated, rereads preferences and, when notification volume is
 * unlinked, makes the fragment's notification section visible.
 */
package software.fensario.xmiui7;

import android.content.res.Resources;
import android.view.View;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;

final class NotificationSectionHook extends XC_MethodHook {
	final XSharedPreferences preferences;
	
	NotificationSectionHook(XSharedPreferences prefs) {
		this.preferences = prefs;
	}
	
	@Override
	protected void afterHookedMethod(MethodHookParam param) {
		// Reloading on every call picks up a changed preference without restarting Settings.
		preferences.reload();
		if (preferences.getBoolean("pref_cat_volume_unlink_notification", false)) {
			View rootLayout = (View) param.args[0];
			Resources res = rootLayout.getResources();
			// The id is resolved from its full package:type/name string, so no separate type or
			// package is passed; a section that is not found is skipped.
			View section = rootLayout.findViewById(res.getIdentifier("com.android.settings:id/notification_section", null, null));
			if (section != null)
				section.setVisibility(View.VISIBLE);
		}
	}
}
