/*
 * Adjusts the launcher package com.miui.home from module preferences in two phases. initResources
 * runs when resources are initialised: it reads grid, icon, folder and hotseat settings and
 * replaces launcher resources with those values or with dimensions forwarded from this module. It
 * also installs layout-inflation hooks that change views by id. initHooks runs at package load: it
 * hooks addView on the hotseat and cell-layout classes to control icon labels and, when that
 * option is set, the widget-info lookups used for resizing. Both phases reload the preferences
 * first.
 */
package software.fensario.xmiui7;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.XModuleResources;
import android.view.View;
import android.view.ViewGroup;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class LauncherModule {
	/**
	 * Set by LauncherLayoutHook when the launcher layout is inflated; it is null until that hook
	 * has run.
	 */
	static Context appContext;
	/**
	 * One receiver instance serves every registration; it ends the launcher process on the apply
	 * broadcast.
	 */
	static BroadcastReceiver applyReceiver = new ApplyBroadcastReceiver();
	
	protected static void initResources(XSharedPreferences preferences, XC_InitPackageResources.InitPackageResourcesParam resparam) {
		XposedBridge.log("xMIUI: ModLauncher->initResources()");
		// Re-reads the preference file so values saved in settings since the last load take
		// effect.
		preferences.reload();
		// Module resources bound to the launcher's resources, which lets modRes.fwd hand this
		// module's dimensions to setReplacement.
		final XModuleResources modRes = XModuleResources.createInstance(xMIUI.modulePath, resparam.res);

		int mWorkspaceColumns = preferences.getInt("pref_cat_launcher_workspace_columns", 4);
		int mWorkspaceRows = preferences.getInt("pref_cat_launcher_workspace_rows", 5);
		int mWorkspaceIconSize = preferences.getInt("pref_cat_launcher_workspace_icon_size", 60);
		// Pixel sizes are computed once, with the launcher's own Resources, and passed to the
		// layout hooks.
		int mWorkspaceIconSizePx = ViewUtils.dpToPx(resparam.res, mWorkspaceIconSize);
		int mWorkspaceCellWidth = preferences.getInt("pref_cat_launcher_workspace_cell_width", 78);
		int mWorkspaceCellHeight = preferences.getInt("pref_cat_launcher_workspace_cell_height", 90);
		int mWorkspaceIconTextSize = preferences.getInt("pref_cat_launcher_workspace_icon_text_size", 12);
		int mWorkspaceCellWidthPx = ViewUtils.dpToPx(resparam.res, mWorkspaceCellWidth);
		boolean mWorkspaceMultilineIconsLabels = preferences.getBoolean("pref_cat_launcher_multiline_icons_labels", false);
		boolean mWorkspaceEnableIconShadow = preferences.getBoolean("pref_cat_launcher_enable_icon_shadow", false);
		boolean mWorkspaceHideHotseat = preferences.getBoolean("pref_cat_launcher_hide_hotseat", false);
		int mFolderColumnsCount = preferences.getInt("pref_cat_launcher_folder_columns_count", 3);
		boolean mFolderColumnsCountAuto = preferences.getBoolean("pref_cat_launcher_folder_columns_count_auto", false);
		
		XposedBridge.log("  workspace columns = " + mWorkspaceColumns);
		XposedBridge.log("  workspace rows = " + mWorkspaceRows);
		XposedBridge.log("  workspace icon size = " + mWorkspaceIconSize);
		XposedBridge.log("  workspace icon text size = " + mWorkspaceIconTextSize);
		XposedBridge.log("  workspace cell width = " + mWorkspaceCellWidth);
		XposedBridge.log("  workspace cell height = " + mWorkspaceCellHeight);
		XposedBridge.log("  multiline icons labels = " + mWorkspaceMultilineIconsLabels);
		XposedBridge.log("  enable icon shadow = " + mWorkspaceEnableIconShadow);
		XposedBridge.log("  folder columns count auto = " + mFolderColumnsCountAuto);
		XposedBridge.log("  folder columns count = " + mFolderColumnsCount);
		XposedBridge.log("  hide hotseat = " + mWorkspaceHideHotseat);
		
		String pkg = "com.miui.home";
		// The shadow option can only switch shadows on; when it is false, the launcher's own value
		// stays.
		if (mWorkspaceEnableIconShadow) {
			resparam.res.setReplacement(pkg, "bool", "config_enable_icon_shadow", true);
		}
		// Columns and rows replace each grid-size variant named here, including the rotatable and
		// 720p ones, so whichever variant the launcher reads gets the same grid.
		resparam.res.setReplacement(pkg, "integer", "config_cell_count_x", mWorkspaceColumns);
		resparam.res.setReplacement(pkg, "integer", "config_cell_count_y", mWorkspaceRows);
		resparam.res.setReplacement(pkg, "integer", "config_cell_count_x_rotatable", mWorkspaceColumns);
		resparam.res.setReplacement(pkg, "integer", "config_cell_count_y_rotatable", mWorkspaceRows);
		resparam.res.setReplacement(pkg, "integer", "config_note_720p_cell_count_x", mWorkspaceColumns);
		resparam.res.setReplacement(pkg, "integer", "config_note_720p_cell_count_y", mWorkspaceRows);
		resparam.res.setReplacement(pkg, "integer", "config_folder_columns_count", mFolderColumnsCount);
		// Folder side padding and horizontal item spacing are all replaced by this module's dimen0
		// resource.
		resparam.res.setReplacement(pkg, "dimen", "folder_content_padding_left", modRes.fwd(R.dimen.dimen0));
		resparam.res.setReplacement(pkg, "dimen", "folder_content_padding_right", modRes.fwd(R.dimen.dimen0));
		resparam.res.setReplacement(pkg, "dimen", "folder_item_horizontal_spacing", modRes.fwd(R.dimen.dimen0));
		// Each dp setting is used as an index into ResourceIds.RESOURCE_IDS to pick a module
		// dimension; for example, the default icon size of 60 selects RESOURCE_IDS[60]. Each of
		// these settings must therefore be a valid index into that table.
		resparam.res.setReplacement(pkg, "dimen", "config_icon_width", modRes.fwd(ResourceIds.RESOURCE_IDS[mWorkspaceIconSize]));
		resparam.res.setReplacement(pkg, "dimen", "config_icon_height", modRes.fwd(ResourceIds.RESOURCE_IDS[mWorkspaceIconSize]));
		resparam.res.setReplacement(pkg, "dimen", "workspace_cell_width", modRes.fwd(ResourceIds.RESOURCE_IDS[mWorkspaceCellWidth]));
		resparam.res.setReplacement(pkg, "dimen", "workspace_cell_height", modRes.fwd(ResourceIds.RESOURCE_IDS[mWorkspaceCellHeight]));
		resparam.res.setReplacement(pkg, "dimen", "workspace_icon_text_size", modRes.fwd(ResourceIds.RESOURCE_IDS[mWorkspaceIconTextSize]));

		// With the hotseat hidden, its height and two bottom spacings are replaced by module
		// dimensions dimen1, dimen25 and dimen2, and LauncherLayoutHook also sets the view GONE.
		if (mWorkspaceHideHotseat) {
			resparam.res.setReplacement(pkg, "dimen", "hotseats_height", modRes.fwd(R.dimen.dimen1));
			resparam.res.setReplacement(pkg, "dimen", "workspace_cell_padding_bottom", modRes.fwd(R.dimen.dimen25));
			resparam.res.setReplacement(pkg, "dimen", "workspace_indicator_margin_bottom", modRes.fwd(R.dimen.dimen2));
		}

		// These ids are resolved by name in the launcher package; getIdentifier returns 0 when a
		// name is not found.
		final int mTitleResId = resparam.res.getIdentifier("icon_title", "id", pkg);
		final int mTitleContainerResId = resparam.res.getIdentifier("icon_title_container", "id", pkg);
		final int mIconResId = resparam.res.getIdentifier("icon_icon", "id", pkg);
		final int mPreviewIconsResId = resparam.res.getIdentifier("preview_icons_container", "id", pkg);
		final int mHotSeatsResId = resparam.res.getIdentifier("hot_seats", "id", pkg);
		final int mFolderContentResId = resparam.res.getIdentifier("folder_content", "id", pkg);
		
		// make workspace icon title text multiline
		if (mWorkspaceMultilineIconsLabels) {
			resparam.res.hookLayout(pkg, "layout", "icon_title", new TitleSingleLineHook(mTitleResId));
		}
		
		// hide hotseat
		resparam.res.hookLayout(pkg, "layout", "launcher", new LauncherLayoutHook(mWorkspaceHideHotseat, mHotSeatsResId));
		
		// auto folder columns count
		resparam.res.hookLayout(pkg, "layout", "folder_grid", new GridColumnsHook(mFolderContentResId, mWorkspaceCellWidthPx, mFolderColumnsCountAuto));
		
		// launcher icon size
		resparam.res.hookLayout(pkg, "layout", "application", new IconSizeHook(mIconResId, mWorkspaceIconSizePx));

		// Folder icons get the same pixel icon size and also the id of the preview-icons
		// container.
		resparam.res.hookLayout(pkg, "layout", "folder_icon", new IconAndLayoutSizeHook(mIconResId, mPreviewIconsResId, mWorkspaceIconSizePx));
		
		XposedBridge.log("\n");
	}
	
	protected static void initHooks(XSharedPreferences preferences, final XC_LoadPackage.LoadPackageParam lpparam) {
		XposedBridge.log("xMIUI: ModLauncher->init()");
		// Reloaded again because this phase runs on its own and reads the current values itself.
		preferences.reload();
		
		// Icon size and cell height are read again here for the hotseat label hook.
		int mWorkspaceIconSize = preferences.getInt("pref_cat_launcher_workspace_icon_size", 60);
		int mWorkspaceCellHeight = preferences.getInt("pref_cat_launcher_workspace_cell_height", 90);
		boolean mWorkspaceShowIconsLabels = preferences.getBoolean("pref_cat_launcher_workspace_show_icons_labels", true);
		boolean mHotseatShowIconsLabels = preferences.getBoolean("pref_cat_launcher_hotseat_show_icons_labels", true);
		boolean mWorkspaceHideHotseat = preferences.getBoolean("pref_cat_launcher_hide_hotseat", false);
		boolean mWidgetsResizeAlways = preferences.getBoolean("pref_cat_launcher_widgets_resize_always", false);
		
		XposedBridge.log("  workspace show icons labels = " + mWorkspaceShowIconsLabels);
		XposedBridge.log("  hotseat show icons labels = " + mHotseatShowIconsLabels);
		XposedBridge.log("  widgets resize always = " + mWidgetsResizeAlways);
		
		// The launcher classes are found through the package's class loader; findClass throws if a
		// name is missing, which ends initHooks before any hook is installed.
		final Class<?> HotSeats = XposedHelpers.findClass("com.miui.home.launcher.HotSeats", lpparam.classLoader);
		final Class<?> CellLayout = XposedHelpers.findClass("com.miui.home.launcher.CellLayout", lpparam.classLoader);

		// hotseat icons labels
		XposedHelpers.findAndHookMethod(HotSeats, "addView", View.class, int.class, ViewGroup.LayoutParams.class, new WorkspaceTitleVisibilityHook(mWorkspaceHideHotseat, mHotseatShowIconsLabels, mWorkspaceCellHeight, mWorkspaceIconSize));

		// workspace icons labels
		XposedHelpers.findAndHookMethod(CellLayout, "addView", View.class, int.class, ViewGroup.LayoutParams.class, new TitleContainerVisibilityHook(mWorkspaceShowIconsLabels));

		// new widgets in workspace always allow resize
		if (mWidgetsResizeAlways) {
			// Hooks both ways of getting provider info, from a host view and from the manager by
			// id, with the same hook class.
			XposedHelpers.findAndHookMethod(AppWidgetHostView.class, "getAppWidgetInfo", new AppWidgetResizeModeHook());
			XposedHelpers.findAndHookMethod(AppWidgetManager.class, "getAppWidgetInfo", int.class, new AppWidgetResizeModeHook());
		}
		
		XposedBridge.log("\n");
	}
}
