/*
 * Builds a preview of one launcher cell, an icon above a single-line label inside a bordered
 * FrameLayout, and adds it to the given container. The setters later apply dp values from the
 * launcher settings sliders, converting them to pixels with ViewUtils.dpToPx against the
 * fragment's resources and reassigning the layout params so the new size is laid out. Every setter
 * relies on the views and params created in the constructor.
 */
package software.fensario.xmiui7;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class IconPreviewHolder {
	Resources res;
	FrameLayout cell;
	ImageView icon;
	TextView label;
	final ModLauncherSettingsFragment fragment;

	public IconPreviewHolder(ModLauncherSettingsFragment fragment, LinearLayout container) {
		this.fragment = fragment;
		res = this.fragment.getResources();
		// The fragment is passed as the Context for each created view.
		cell = new FrameLayout(fragment);
		GradientDrawable border = new GradientDrawable();
		// The fill colour has zero alpha, so the cell is transparent inside; only the 2px opaque
		// black stroke draws the border.
		border.setColor(0x000000);
		border.setStroke(2, 0xFF000000);
		cell.setBackground(border);
		int paddingPx = ViewUtils.dpToPx(res, 4);
		icon = new ImageView(fragment);
		icon.setImageResource(R.drawable.logo);
		// The icon gets no bottom padding; the label below carries its own 4dp bottom padding.
		icon.setPadding(paddingPx, paddingPx, paddingPx, 0);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		cell.addView(icon, lparams);
		label = new TextView(fragment);
		label.setText("Sample application");
		label.setPadding(ViewUtils.dpToPx(res, 5), 0, ViewUtils.dpToPx(res, 5), ViewUtils.dpToPx(res, 4));
		label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setSingleLine();
		lparams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		cell.addView(label, lparams);
		// Adding the cell to the container gives it the LayoutParams that setCellSize later reads
		// and overwrites.
		container.addView(cell);
		// The container must already have LayoutParams; its height is fixed at 120dp so the
		// preview has room for the cell.
		ViewGroup.LayoutParams lparams2 = container.getLayoutParams();
		lparams2.height = ViewUtils.dpToPx(res, 120);
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the icon square, e.g. size 60 sets both width and height to dpToPx(60).
	 */
	void setIconSize(int size) {
		ViewGroup.LayoutParams params = icon.getLayoutParams();
		params.height = ViewUtils.dpToPx(res, size);
		params.width = params.height;
		icon.setLayoutParams(params);
	}

	/**
	 * Width and height are both given in dp and converted separately before being applied
	 * together.
	 */
	void setCellSize(int cw, int ch) {
		ViewGroup.LayoutParams params = cell.getLayoutParams();
		int w = ViewUtils.dpToPx(res, cw);
		int h = ViewUtils.dpToPx(res, ch);
		params.width =  w;
		params.height = h;
		cell.setLayoutParams(params);
	}

	/**
	 * Multiline labels are centred both ways, while a single line is only centred vertically
	 * within its bounds.
	 */
	void setMultiline(boolean set) {
		if (set) {
			label.setSingleLine(false);
			label.setGravity(Gravity.CENTER);
		} else {
			label.setSingleLine();
			label.setGravity(Gravity.CENTER_VERTICAL);
		}
	}

	/**
	 * The size is taken in dp rather than sp, so the system font scale does not change the preview
	 * text.
	 */
	void setTextSize(int size) {
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
}
