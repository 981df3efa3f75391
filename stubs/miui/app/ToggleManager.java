// Stand-in for the MIUI SDK's ToggleManager (part of the MIUI ROM). The ROM's table of quick-settings
// toggles is not on this machine, so no toggle id has a name or an image here.
package miui.app;

public class ToggleManager {
	/** The string resource naming the toggle, or 0 when there is none. */
	public static int getName(int id) {
		return 0;
	}

	/** The drawable resource of the toggle in that state, or 0 when there is none. */
	public static int getImageResource(int id, boolean on) {
		return 0;
	}
}
