/*
 * After a layout is inflated, resizes an icon view to a centred square of iconSize pixels that
 * scales its image to fit, then centres a second LinearLayout and sizes it to three quarters of
 * that square with no top margin.
 */
package software.fensario.xmiui7;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.robv.android.xposed.callbacks.XC_LayoutInflated;

final class IconAndLayoutSizeHook extends XC_LayoutInflated {
	final int layoutViewId;
	final int iconViewId;
	final int iconSize;
	
	IconAndLayoutSizeHook(int iconViewId, int layoutViewId, int iconSize) {
		this.iconViewId = iconViewId;
		this.layoutViewId = layoutViewId;
		this.iconSize = iconSize;
	}
	
	@Override
	public void handleLayoutInflated(LayoutInflatedParam liparam) {
		ImageView icon = (ImageView) liparam.view.findViewById(iconViewId);
		LinearLayout layout = (LinearLayout) liparam.view.findViewById(layoutViewId);
		// Both views must be present and sit in FrameLayout parents; the params objects are
		// changed in place without calling setLayoutParams.
		FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) icon.getLayoutParams();
		lparams.width = iconSize;
		lparams.height = iconSize;
		lparams.gravity = Gravity.CENTER;
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		FrameLayout.LayoutParams llparams = (FrameLayout.LayoutParams) layout.getLayoutParams();
		// Example: iconSize 120 gives 90 on each side, and since the cast truncates, 121 (90.75)
		// also gives 90.
		llparams.width = (int)(iconSize*0.75f);
		llparams.height = (int)(iconSize*0.75f);
		llparams.topMargin = 0;
		llparams.gravity = Gravity.CENTER;
	}
}
