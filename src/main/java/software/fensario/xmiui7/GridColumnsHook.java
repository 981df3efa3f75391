/*
 * After a layout is inflated, finds a GridView by id, gives it a fixed column width with uniform
 * spacing stretch, and optionally lets the grid choose as many columns as fit.
 */
package software.fensario.xmiui7;

import android.widget.GridView;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

final class GridColumnsHook extends XC_LayoutInflated {
	final int viewId, columnWidth;
	final boolean autoColumns;
	
	GridColumnsHook(int viewId, int columnWidth, boolean autoColumns) {
		this.viewId = viewId;
		this.columnWidth = columnWidth;
		this.autoColumns = autoColumns;
	}
	
	@Override
	public void handleLayoutInflated(LayoutInflatedParam liparam) {
		GridView view = (GridView) liparam.view.findViewById(viewId);
		// A layout that does not contain the view is left unchanged.
		if (view != null) {
			view.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
			view.setColumnWidth(columnWidth);
			if (autoColumns) view.setNumColumns(GridView.AUTO_FIT);
		}
		XposedBridge.log("\n");
	}
}
