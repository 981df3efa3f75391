package software.fensario.xmiui7;

import android.widget.GridView;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

final class GridColumnsHook extends XC_LayoutInflated {
	final int viewId, columnWidth;
	final boolean fixedColumns;
	
	GridColumnsHook(int viewId, int columnWidth, boolean fixedColumns) {
		this.viewId = viewId;
		this.columnWidth = columnWidth;
		this.fixedColumns = fixedColumns;
	}
	
	@Override
	public void handleLayoutInflated(LayoutInflatedParam liparam) {
		GridView view = (GridView) liparam.view.findViewById(viewId);
		if (view != null) {
			view.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
			view.setColumnWidth(columnWidth);
			if (fixedColumns) view.setNumColumns(GridView.AUTO_FIT);
		}
		XposedBridge.log("\n");
	}
}
