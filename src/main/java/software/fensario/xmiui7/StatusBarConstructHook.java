/*
 * Runs after the status bar object is constructed and stores that object, its context and its
 * battery controller in ModSystemUI. It then registers the shared receiver for the module's apply
 * and ticker broadcasts. It creates the dim layer view and, if the layer is enabled, adds it as a
 * full-screen overlay window. Next it looks up SystemUI and framework resource ids, text colors,
 * the main containers and icon dimensions. Layout setup and rearrangement run last, after all of
 * this state is filled in.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class StatusBarConstructHook extends XC_MethodHook {
    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
        ModSystemUI.statusBar = param.thisObject;
        // The context is read first because receiver registration, the dim view and all resource
        // lookups below depend on it.
        ModSystemUI.context = (Context)XposedHelpers.getObjectField(ModSystemUI.statusBar, "mContext");
        ModSystemUI.batteryController = XposedHelpers.getObjectField(param.thisObject, "mBatteryController");
        // register broadcast receiver
        IntentFilter filter = new IntentFilter();
        // All four actions share the package name prefix: settings apply, plus ticker start, done
        // and halt.
        filter.addAction("software.fensario.xmiui7."+"MOD_SYSTEMUI_APPLY");
        filter.addAction("software.fensario.xmiui7."+"ticker_start");
        filter.addAction("software.fensario.xmiui7."+"ticker_done");
        filter.addAction("software.fensario.xmiui7."+"ticker_halt");
        ModSystemUI.context.registerReceiver(ModSystemUI.statusBarReceiver, filter);
        // setup dim layer
        ModSystemUI.dimLayerView = new View(ModSystemUI.context);
        ModSystemUI.dimLayerView.setBackgroundColor(ModSystemUI.dimLayerColor);
        if(ModSystemUI.dimLayerEnabled) {
            WindowManager.LayoutParams dim = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            dim.type = 2015; // secure system overlay window type
            // The window covers the screen, passes touches through and never takes focus, so it
            // only tints what lies beneath it.
            dim.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            dim.flags = dim.flags | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            // privateFlags is a hidden field, so it is read and written by reflection.
            int privateFlags = XposedHelpers.getIntField(dim, "privateFlags");
            // hidden flag forcing hardware acceleration
            XposedHelpers.setIntField(dim, "privateFlags", privateFlags | 2);
            // The translucent format lets the alpha of the dim color show the screen below.
            dim.format = PixelFormat.TRANSLUCENT;
            dim.setTitle("xMIUI DimLayer");
            WindowManager wm = (WindowManager)ModSystemUI.context.getSystemService(Context.WINDOW_SERVICE);
            wm.addView(ModSystemUI.dimLayerView, dim);
        }
        // resolve required resource ids
        String systemInfoKey = "com.android.systemui";
        String idKey = "id";
        String dimenKey = "dimen";
        String colorKey = "color";
        String animKey = "anim";
        String frameworkKey = "android";
        Resources systemUIResources = ModSystemUI.context.getResources();
        // getIdentifier returns 0 when a name is not found, so any of these ids is 0 on builds
        // that lack that resource.
        ModSystemUI.rootLayoutId = systemUIResources.getIdentifier("icons",idKey,systemInfoKey);
        ModSystemUI.clockViewId =  systemUIResources.getIdentifier("clock",idKey,systemInfoKey);
        ModSystemUI.leftLayoutId = systemUIResources.getIdentifier("notification_icon_area",idKey,systemInfoKey);
        ModSystemUI.iconGroupId = systemUIResources.getIdentifier("statusbar_icon",idKey,systemInfoKey);
        int textColorId = systemUIResources.getIdentifier("status_bar_textColor",colorKey,systemInfoKey);
        int darkModeTextColorId = systemUIResources.getIdentifier("status_bar_textColor_darkmode",colorKey,systemInfoKey);
        ModSystemUI.moreIconId = systemUIResources.getIdentifier("moreIcon",idKey,systemInfoKey);
        ModSystemUI.speedViewId = systemUIResources.getIdentifier("network_speed_view",idKey,systemInfoKey);
        ModSystemUI.statusIconsId = systemUIResources.getIdentifier("statusIcons",idKey,systemInfoKey);
        // signal cluster
        ModSystemUI.statusRowId = systemUIResources.getIdentifier("signal_cluster_container",idKey,systemInfoKey);
        ModSystemUI.signalRowId = systemUIResources.getIdentifier("signal_cluster",idKey,systemInfoKey);
        ModSystemUI.signalExtraId = systemUIResources.getIdentifier("signal_cluster2",idKey,systemInfoKey);
        ModSystemUI.wifiIconId = systemUIResources.getIdentifier("wifi_ap_on",idKey,systemInfoKey);
        ModSystemUI.wifiIconAltId = systemUIResources.getIdentifier("wifi_combo",idKey,systemInfoKey);
        // battery icon cluster
        ModSystemUI.batteryChargingIconId = systemUIResources.getIdentifier("battery_charging_icon",idKey,systemInfoKey);
        ModSystemUI.batteryIconId = systemUIResources.getIdentifier("battery",idKey,systemInfoKey);
        ModSystemUI.batteryTextId = systemUIResources.getIdentifier("battery_num",idKey,systemInfoKey);
        // framework animation ids
        ModSystemUI.pushUpInAnimId = systemUIResources.getIdentifier("push_up_in",animKey,frameworkKey);
        ModSystemUI.pushUpOutAnimId = systemUIResources.getIdentifier("push_up_out",animKey,frameworkKey);
        ModSystemUI.pushDownInAnimId = systemUIResources.getIdentifier("push_down_in",animKey,frameworkKey);
        ModSystemUI.pushDownOutAnimId = systemUIResources.getIdentifier("push_down_out",animKey,frameworkKey);
        ModSystemUI.fadeInAnimId = systemUIResources.getIdentifier("fade_in",animKey,frameworkKey);
        // status bar text colors
        ModSystemUI.textColor = systemUIResources.getColor(textColorId);
        ModSystemUI.darkModeTextColor = systemUIResources.getColor(darkModeTextColorId);
        ModSystemUI.tintColor = ModSystemUI.textColor;
        // main layouts
        ModSystemUI.statusBarContainer = (FrameLayout)XposedHelpers.getObjectField(ModSystemUI.statusBar, "mStatusBarWindow");
        ModSystemUI.panelContainer = (FrameLayout)XposedHelpers.getObjectField(ModSystemUI.statusBar, "mSimpleStatusbar");
        // sizes
        int iconSizeId = systemUIResources.getIdentifier("status_bar_notification_icon_size",dimenKey,systemInfoKey);
        int iconSpaceId = systemUIResources.getIdentifier("status_bar_icon_padding",dimenKey,systemInfoKey);
        // getDimensionPixelSize rounds to whole pixels, so a dimension of 24.6 px becomes 25.
        ModSystemUI.iconSize = systemUIResources.getDimensionPixelSize(iconSizeId);
        ModSystemUI.iconPadding = systemUIResources.getDimensionPixelSize(iconSpaceId);
        // setup
        ModSystemUI.setupStatusBarLayout();
        ModSystemUI.rearrangeStatusBar();
    }
}
