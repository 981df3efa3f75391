/*
 * Before the hooked method runs, either makes its first argument invisible when hideAll is set, or
 * shows or hides the launcher's icon title container inside it; when titles are hidden and the
 * cell is taller than the icon, the icon container is moved down by a top margin.
 */
package software.fensario.xmiui7;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import de.robv.android.xposed.XC_MethodHook;

final class WorkspaceTitleVisibilityHook extends XC_MethodHook {
	final boolean hideAll, showTitles;
	final int totalHeight, iconHeight;
	
	WorkspaceTitleVisibilityHook(boolean hideAll, boolean showTitles, int totalHeight, int iconHeight) {
		this.hideAll = hideAll;
		this.showTitles = showTitles;
		this.totalHeight = totalHeight;
		this.iconHeight = iconHeight;
	}
	
	@Override
	protected void beforeHookedMethod(MethodHookParam param) {
		// INVISIBLE keeps the view's space in the layout while drawing nothing.
		if (hideAll) {
			((View) param.args[0]).setVisibility(View.INVISIBLE);
		} else {
			if (param.args[0] instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) param.args[0];
				Resources res = viewGroup.getContext().getResources();
				int titleId = res.getIdentifier("icon_title_container", "id", "com.miui.home");
				int iconId = res.getIdentifier("icon_container", "id", "com.miui.home");
				ViewGroup titleView = (ViewGroup) viewGroup.findViewById(titleId);
				if (titleView != null) {
					if (showTitles) {
						titleView.setVisibility(View.VISIBLE);
					} else {
						titleView.setVisibility(View.GONE);
						// When the total height does not exceed the icon height, the margin is
						// left untouched.
						if (totalHeight>iconHeight) {
							ViewGroup iconView = (ViewGroup) viewGroup.findViewById(iconId);
							if (iconView != null) {
								// Example: totalHeight 90 and iconHeight 60 give (90-60-10)/2 =
								// 10dp; integer division drops halves, so 91 also gives 10, and a
								// gap under 10 gives a negative value, e.g. 65 and 60 give -2.
								int margin = ViewUtils.dpToPx(res, (totalHeight - iconHeight - 10) / 2);
								// The icon container's parent must supply margin params; they are
								// changed in place without calling setLayoutParams.
								ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
								lparams.topMargin = margin;
							}
						}
					}
				}
			}
		}

	}
}
