/*
 * After a layout is inflated, resizes the icon view with the given id to a square of iconSize
 * pixels, centres it in its FrameLayout parent and scales its image to fit inside.
 */
package software.fensario.xmiui7;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.robv.android.xposed.callbacks.XC_LayoutInflated;

final class IconSizeHook extends XC_LayoutInflated {
	final int viewId;
	final int iconSize;
	
	IconSizeHook(int viewId, int iconSize) {
		this.viewId = viewId;
		this.iconSize = iconSize;
	}
	
	@Override
	public void handleLayoutInflated(LayoutInflatedParam liparam) {
		ImageView icon = (ImageView) liparam.view.findViewById(viewId);
		// The view must be present; its params are changed in place without calling
		// setLayoutParams.
		FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) icon.getLayoutParams();
		lparams.width = iconSize;
		lparams.height = iconSize;
		lparams.gravity = Gravity.CENTER;
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
}
