/*
 * Application that looks up the "Theme.Light.Settings" style in the "miui" package at startup, so
 * activities can apply it through applyTheme.
 */
package software.fensario.xmiui7;

import android.app.Activity;

import com.miui.internal.app.MiuiApplication;

public class xMIUIApp extends MiuiApplication {
	
	static int themeResId;
	
	public static void applyTheme(Activity activity){
		// getIdentifier returns 0 when the style is not found, and calls made before onCreate also
		// see 0, so in both cases activities keep their own theme.
		if (themeResId > 0) activity.setTheme(themeResId);
	};

	@Override
	public void onCreate() {
		super.onCreate();
		themeResId = getResources().getIdentifier("Theme.Light.Settings", "style", "miui");
	}
	
	
};
