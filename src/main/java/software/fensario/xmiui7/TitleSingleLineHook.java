/*
 * After the icon_title layout is inflated, finds the title TextView by id, lets it wrap onto
 * several lines and centers its text.
 */
package software.fensario.xmiui7;

import android.view.Gravity;
import android.widget.TextView;

import de.robv.android.xposed.callbacks.XC_LayoutInflated;

final class TitleSingleLineHook extends XC_LayoutInflated {
	
	final int viewId;
	
	TitleSingleLineHook(int viewId) {
		this.viewId = viewId;
	}
	
	@Override
	public void handleLayoutInflated(LayoutInflatedParam liparam) {
		// The cast and the calls assume the id resolves to a TextView in this layout; otherwise
		// they throw.
		TextView title = (TextView) liparam.view.findViewById(viewId);
		title.setSingleLine(false);
		title.setGravity(Gravity.CENTER);
	}
}
