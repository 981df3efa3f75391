/*
 * Drives the launcher workspace preview from slider preferences. onContainerReady reads the saved
 * workspace values, builds an IconPreviewHolder in the container and applies them, and
 * onValueChanged then updates the preview for whichever slider moved. onValueChanged relies on the
 * preview, which is only set in onContainerReady.
 */
package software.fensario.xmiui7;

import android.view.View;
import android.widget.LinearLayout;

import software.fensario.preference.SliderCallback;
import software.fensario.preference.SliderPreference;

class WorkspaceSliderListener implements SliderCallback {
	/**
	 * Read from the saved preferences in onContainerReady; slider moves do not update them.
	 */
	int iconSize, cellWidth, cellHeight, textSize;
	boolean multiline, showLabels;
	IconPreviewHolder preview;
	final ModLauncherSettingsFragment fragment;

	WorkspaceSliderListener(ModLauncherSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onValueChanged(int newVal, SliderPreference preference) {
		// The slider is matched by reference against the fragment's fields, and any other
		// preference is ignored.
		if (preference == fragment.iconSizeSlider) {
			preview.setIconSize(newVal);
		} else if (preference == fragment.cellWidthSlider) {
			// Pairs the new value with the saved height, e.g. width moved to 85 with a saved
			// height of 90 gives 85 by 90; a later height move still uses the saved width of 78,
			// not 85.
			preview.setCellSize(newVal, cellHeight);
		} else if (preference == fragment.cellHeightSlider) {
			preview.setCellSize(cellWidth, newVal);
		} else if (preference == fragment.iconTextSizeSlider) {
			preview.setTextSize(newVal);
		}
	}

	@Override
	public void onContainerReady(LinearLayout container) {
		// Defaults are a 60 icon, 78 by 90 cell and text size 12, with single-line labels shown.
		iconSize = ModLauncherSettingsFragment.sharedPreferences.getInt("pref_cat_launcher_workspace_icon_size", 60);
		cellWidth = ModLauncherSettingsFragment.sharedPreferences.getInt("pref_cat_launcher_workspace_cell_width", 78);
		cellHeight = ModLauncherSettingsFragment.sharedPreferences.getInt("pref_cat_launcher_workspace_cell_height", 90);
		textSize = ModLauncherSettingsFragment.sharedPreferences.getInt("pref_cat_launcher_workspace_icon_text_size", 12);
		multiline = ModLauncherSettingsFragment.sharedPreferences.getBoolean("pref_cat_launcher_multiline_icons_labels", false);
		showLabels = ModLauncherSettingsFragment.sharedPreferences.getBoolean("pref_cat_launcher_workspace_show_icons_labels", true);
		preview = new IconPreviewHolder(fragment, container);
		// Hidden labels are GONE, so they take no space in the preview cell.
		if (!showLabels) preview.label.setVisibility(View.GONE);
		preview.setIconSize(iconSize);
		preview.setCellSize(cellWidth, cellHeight);
		preview.setTextSize(textSize);
		preview.setMultiline(multiline);
	}

}
