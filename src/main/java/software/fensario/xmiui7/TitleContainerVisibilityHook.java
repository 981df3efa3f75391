/*
 * Before the hooked method runs, looks in its first argument, when that is a ViewGroup, for the
 * launcher's icon_title_container and shows or hides it according to showTitles.
 */
package software.fensario.xmiui7;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import de.robv.android.xposed.XC_MethodHook;

final class TitleContainerVisibilityHook extends XC_MethodHook {
	final boolean showTitles;
	
	TitleContainerVisibilityHook(boolean showTitles) {
		this.showTitles = showTitles;
	}
	
	@Override
	protected void beforeHookedMethod(MethodHookParam param) {
		if (param.args[0] instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) param.args[0];
			Resources res = viewGroup.getContext().getResources();
			// The id is looked up by name in the com.miui.home package, and a container that is
			// not found is left alone.
			int targetId = res.getIdentifier("icon_title_container", "id", "com.miui.home");
			ViewGroup titleView = (ViewGroup) viewGroup.findViewById(targetId);
			if (titleView != null) {
				if (showTitles) {
					titleView.setVisibility(View.VISIBLE);
				} else {
					// GONE removes the title from the layout instead of leaving an empty gap.
					titleView.setVisibility(View.GONE);
				}
			}
        }
	}
}
