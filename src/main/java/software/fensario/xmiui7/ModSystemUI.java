/*
 * Restyles a phone status bar from inside its host process: it reads user preferences, registers
 * method hooks on the host's status bar, notification, recents and toggle classes, and rebuilds
 * the status bar views into left, center and right containers with a notification ticker drawn
 * over them. initHooks copies preference values into the static fields and installs the hooks.
 * setupStatusBarLayout then pulls existing views out of the host layout by id and regroups them,
 * and rearrangeStatusBar places each group according to the position fields and applies sizes. All
 * state lives in static fields, so a later setupStatusBarLayout overwrites the views built by an
 * earlier one. setupStatusBarLayout must run before rearrangeStatusBar, which clears and refills
 * the containers it creates and is the first to attach the network speed view.
 */
package software.fensario.xmiui7;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * Static-only holder: the methods share and mutate the fields below, so they act on whatever
 * status bar views were captured most recently.
 */
public class ModSystemUI {
    private static int reservedCounter = 0;
    static Class miuiConfigurationClass = null;
    static Animation.AnimationListener animationEndListener = new AnimationFlagResetListener();
    static BroadcastReceiver statusBarReceiver = new SystemUiApplyReceiver();
    private static Constructor animatedImageCtor = null;
    /**
     * statusBarContainer is consulted by showTicker only for its window token; iconContainer is
     * created by setupStatusBarLayout to hold the host's original status bar children underneath
     * the ticker overlay.
     */
    static FrameLayout statusBarContainer = null, iconContainer;
    private static RelativeLayout statusBarRoot = null;
    static TextView clockView = null, speedView, batteryTextView;
    static View wifiIcon = null, wifiIconAlt = null;
    /**
     * tickerContainer is the horizontal ticker row (icon switcher plus text switcher) that
     * setupStatusBarLayout adds over the icons, initially GONE.
     */
    static View tickerContainer = null, signalClusterView = null, signalExtraView, batteryIconView;
    /**
     * Left, right and center containers are positioned inside statusBarRoot by
     * setupStatusBarLayout; the three group layouts are the movable units that rearrangeStatusBar
     * assigns to them.
     */
    private static LinearLayout leftContainer = null, rightContainer = null, centerContainer = null, batteryGroup, statusIconsGroup, signalGroup, notificationIconsView;
    static Object appNotificationPanel = null;
    static Context context = null;

    /**
     * View ids inside the host status bar layout; setupStatusBarLayout looks every one of them up,
     * so they must hold valid ids before it runs, except signalExtraId, which is used only when
     * above zero.
     */
    static int rootLayoutId;
    static int leftLayoutId;
    static int iconGroupId;
    static int clockViewId;
    static int batteryChargingIconId;
    static int moreIconId;
    static int speedViewId;
    static int batteryTextId;
    static int wifiIconId;
    static int wifiIconAltId;
    static int signalRowId;
    static int statusRowId;
    static int signalExtraId;
    static int batteryIconId;
    static int statusIconsId;

    static int pushUpInAnimId;
    static int pushUpOutAnimId;
    static int pushDownInAnimId;
    static int pushDownOutAnimId;
    static int fadeInAnimId;

    /**
     * The dimens multipliers are percentages: rearrangeStatusBar divides by 100, so 100 keeps the
     * intrinsic size and 80 shrinks to 0.8 of it.
     */
    static int signalClusterDimensMult;
    static int batteryDimensMult;
    static int batteryTextPosition;
    static int batteryTextSize;
    static int statusIconsDimensMult;
    static int networkSpeedTextSize;
    static int notificationIconsDimensMult;
    static int clockTextSize;
    static boolean tickerEnabled;
    static boolean tickersOnKeyguard;
    static boolean expandNotificationsByClick;
    static boolean dimLayerEnabled;
    /**
     * Packed ARGB value built in initHooks from a 0..200 alpha and a 24-bit RGB colour.
     */
    static int dimLayerColor;
    static int togglesPanelColumns;
    static int togglesPanelRows;
    static boolean recentsAnimationEnabled;
    static int recentsAnimationAngle;
    static boolean fixNotificationIcons;
    /**
     * Position values are 0 for the left container, 1 for center and 2 for right, as
     * rearrangeStatusBar reads them; initHooks resets anything outside 0..2 to its default.
     */
    static int clockPosition;
    static int signalClusterPosition;
    static int signalClusterShow;
    static int batteryPosition;
    static int statusIconsPosition;
    static int networkSpeedPosition;
    static int notificationIconsPosition;
    static int textColor;
    static int darkModeTextColor;
    static int tintColor;
    static int batteryTextStroke;
    static int iconPadding;
    static boolean rightWifiIcon;
    static boolean omniNetworkSpeed;
    static int networkSpeedUpdateInterval;
    static boolean darkMode = false;
    static int maxNotificationIcons;
    static boolean allowHideClock;
    /**
     * Starts at 3000 but initHooks overwrites it with the preference, whose default is also 3000.
     */
    static int tickerSegmentDelay = 3000;
    static boolean maxNotificationIconsEnabled;
    static boolean tickerShowing;
    static NotificationTicker ticker;
    static TickerTextSwitcher textSwitcher;
    static ImageSwitcher iconSwitcher;
    /**
     * Side length of the square ticker icon in setupStatusBarLayout, and the base that
     * notificationIconsDimensMult scales in rearrangeStatusBar.
     */
    static int iconSize;
    static Object statusBar;
    static Object batteryController;
    static View dimLayerView;
    /**
     * Root frame of the status bar; setupStatusBarLayout searches it for every id and then wraps
     * all its children in iconContainer.
     */
    static FrameLayout panelContainer;

    /**
     * Fills in the ticker text from the title and text extras when the notification has none.
     */
    static StatusBarNotification fillTickerText(Object expandedIcon) {
        // The expanded icon carries the posted notification in its "notification" field; the
        // Notification inside is changed in place, so the returned object is the same one that was
        // read.
        StatusBarNotification statusBarNotification = (StatusBarNotification) XposedHelpers.getObjectField(expandedIcon, "notification");
        Notification notification = statusBarNotification.getNotification();
        // An existing non-empty ticker text is kept as is.
        if (!TextUtils.isEmpty(notification.tickerText))
            return statusBarNotification;

        Bundle b = notification.extras;
        CharSequence title = b.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = b.getCharSequence(Notification.EXTRA_TEXT);
        CharSequence subText = b.getCharSequence(Notification.EXTRA_SUB_TEXT);
        CharSequence infoText = b.getCharSequence(Notification.EXTRA_INFO_TEXT);
        boolean titleEmpty = TextUtils.isEmpty(title);
        boolean textEmpty = TextUtils.isEmpty(text);
        // Picks the richest available text: title "Build" and text "done" give "Build: done"; only
        // one present gives that one alone. Subtext and info text are read but not used for the
        // choice. The concatenated form is a plain String, so any styling spans on title or text
        // are lost.
        if (!titleEmpty && !textEmpty)
            notification.tickerText = title + ": " + text;
        else if (!textEmpty)
            notification.tickerText = text;
        else if (!titleEmpty)
            notification.tickerText = title;

        // With both title and text empty, tickerText stays as it was (null or empty), and
        // showTicker will then skip this notification.
        return statusBarNotification;
    }


    /**
     * Enqueues a notification on the ticker only when every check passes; without a captured
     * statusBar it returns silently. The && chain short-circuits, so the reflective calls on
     * statusBar run only when tickers are enabled, and a container without a window token means
     * the status bar is not attached to a window yet.
     */
    static void showTicker(StatusBarNotification n, boolean changed) {
        if (statusBar == null) {
        } else if (ticker == null) {
            XposedBridge.log("mTicker = null ******************************");
        } else if (tickerEnabled
                && (Boolean) XposedHelpers.callMethod(statusBar, "areLightsOn")
                && (Boolean) XposedHelpers.callMethod(statusBar, "isDeviceProvisioned")
                && (Boolean) XposedHelpers.callMethod(statusBar, "isNotificationForCurrentProfiles", n)
                && n.getNotification().tickerText != null && statusBarContainer != null && statusBarContainer.getWindowToken() != null) {
            ticker.enqueueNotification(n);
        }
    }

    /**
     * Only logs and reloads preferences; resource replacement is not done here.
     */
    protected static void initResources(final XSharedPreferences prefs, XC_InitPackageResources.InitPackageResourcesParam resparam) {
        XposedBridge.log("xMIUI: ModSystemUI->initResources()");
        // Reloads so values saved by the settings side since the last read are seen.
        prefs.reload();
    }

    /**
     * Reads every preference into the static fields, then installs the hooks. Hooks registered
     * outside try blocks propagate any lookup failure and stop the rest of this method; each try
     * block instead logs the failure and skips only the remaining hooks of that block.
     */
    protected static void initHooks(final XSharedPreferences prefs, XC_LoadPackage.LoadPackageParam param) {
        XposedBridge.log("xMIUI: ModSystemUI->init()");
        prefs.reload();
        // XposedHelpers.findClass throws when a class is absent from the host, which aborts
        // initHooks before any hook is installed.
        miuiConfigurationClass = XposedHelpers.findClass("android.content.res.MiuiConfiguration", param.classLoader);

        Class baseStatusBar = XposedHelpers.findClass("com.android.systemui.statusbar.BaseStatusBar", param.classLoader);
        Class phoneStatusBar = XposedHelpers.findClass("com.android.systemui.statusbar.phone.PhoneStatusBar", param.classLoader);
        Class simpleStatusBar = XposedHelpers.findClass("com.android.systemui.statusbar.phone.SimpleStatusBar", param.classLoader);
        Class statusBarIcons = XposedHelpers.findClass("com.android.systemui.statusbar.phone.StatusBarIcons", param.classLoader);
        Class statusBarIconView = XposedHelpers.findClass("com.android.systemui.statusbar.StatusBarIconView", param.classLoader);
        Class TasksView = XposedHelpers.findClass("com.android.systemui.taskmanager.TasksView", param.classLoader);
        Class ScreenView = XposedHelpers.findClass("com.android.systemui.taskmanager.ScreenView", param.classLoader);
        Class NotificationRowLayout = XposedHelpers.findClass("com.android.systemui.statusbar.policy.NotificationRowLayout", param.classLoader);
        Class NotificationData = XposedHelpers.findClass("com.android.systemui.statusbar.NotificationData", param.classLoader);
        Class Entry = XposedHelpers.findClass("com.android.systemui.statusbar.NotificationData$Entry", param.classLoader);
        Class ExpandableNotificationRow = XposedHelpers.findClass("com.android.systemui.statusbar.ExpandableNotificationRow", param.classLoader);
        Class AppNotificationPanel = XposedHelpers.findClass("com.android.systemui.statusbar.AppNotificationPanel", param.classLoader);
        Class ExpandedNotification = XposedHelpers.findClass("com.android.systemui.statusbar.ExpandedNotification", param.classLoader);
        Class StatusBarToggles = XposedHelpers.findClass("com.android.systemui.statusbar.phone.StatusBarToggles", param.classLoader);

        Class AnimatedImageView = XposedHelpers.findClass("com.android.systemui.statusbar.AnimatedImageView", param.classLoader);
        // Exact constructor taking only a Context; setupStatusBarLayout calls it to create the two
        // image views of the ticker icon switcher.
        animatedImageCtor = XposedHelpers.findConstructorExact(AnimatedImageView, Context.class);

        recentsAnimationEnabled = prefs.getBoolean("pref_cat_systemui_recents_animation_angle_enable", false);
        recentsAnimationAngle = prefs.getInt("pref_cat_systemui_recents_animation_angle", 0);
        fixNotificationIcons = prefs.getBoolean("pref_cat_systemui_fix_notifications_icons", false);
        tickerEnabled = prefs.getBoolean("pref_cat_systemui_statusbar_notification_tickers", false);
        tickersOnKeyguard = prefs.getBoolean("pref_cat_systemui_statusbar_notification_tickers_on_keyguard", false);
        expandNotificationsByClick = prefs.getBoolean("pref_cat_systemui_expand_notifications_by_click", false);
        togglesPanelColumns = prefs.getInt("pref_cat_systemui_toggles_panel_columns", 3);
        togglesPanelRows = prefs.getInt("pref_cat_systemui_toggles_panel_rows", 3);
        dimLayerEnabled = prefs.getBoolean("pref_cat_systemui_dim_layer_enable", false);
        // The colour preference supplies RGB and the power preference supplies alpha.
        int dimLayerColorTmp = prefs.getInt("pref_cat_systemui_dim_layer_color", 0);
        int dimLayerPowerTmp = prefs.getInt("pref_cat_systemui_dim_layer_power", 0);
        // Power is clamped to 0..200 so it fits the alpha byte without reaching full opacity.
        if (dimLayerPowerTmp < 0)
            dimLayerPowerTmp = 0;
        if (dimLayerPowerTmp > 200)
            dimLayerPowerTmp = 200;
        // Alpha goes into the top byte and only the low 24 bits of the colour are kept, e.g. power
        // 128 (0x80) and colour 0x123456 give 0x80123456.
        dimLayerColor = (dimLayerPowerTmp << 24) | (dimLayerColorTmp & 0xFFFFFF);

        // Positions are stored as strings; Integer.valueOf throws NumberFormatException on a
        // non-numeric value, which would propagate out of initHooks before any hook is registered.
        clockPosition = Integer.valueOf(prefs.getString("pref_cat_systemui_statusbar_clock_pos", "0"));
        if (clockPosition < 0 || clockPosition > 2)
            clockPosition = 0;
        signalClusterPosition = Integer.valueOf(prefs.getString("pref_cat_systemui_statusbar_signal_cluster_pos", "2"));
        if (signalClusterPosition < 0 || signalClusterPosition > 2)
            signalClusterPosition = 2;
        signalClusterShow = Integer.valueOf(prefs.getString("pref_cat_systemui_statusbar_signal_cluster_show", "0"));
        if (signalClusterShow < 0 || signalClusterShow > 2)
            signalClusterShow = 0;
        batteryPosition = Integer.valueOf(prefs.getString("pref_cat_systemui_statusbar_battery_pos", "2"));
        if (batteryPosition < 0 || batteryPosition > 2)
            batteryPosition = 2;
        statusIconsPosition = Integer.valueOf(prefs.getString("pref_cat_systemui_statusbar_status_icons_pos", "2"));
        if (statusIconsPosition < 0 || statusIconsPosition > 2)
            statusIconsPosition = 2;
        networkSpeedPosition = Integer.valueOf(prefs.getString("pref_cat_systemui_statusbar_network_speed_pos", "2"));
        if (networkSpeedPosition < 0 || networkSpeedPosition > 2)
            networkSpeedPosition = 2;
        notificationIconsPosition = Integer.valueOf(prefs.getString("pref_cat_systemui_statusbar_notification_icons_pos", "0"));
        if (notificationIconsPosition < 0 || notificationIconsPosition > 2)
            notificationIconsPosition = 0;

        rightWifiIcon = prefs.getBoolean("pref_cat_systemui_statusbar_right_wifi_icon", false);
        omniNetworkSpeed = prefs.getBoolean("pref_cat_systemui_statusbar_omni_network_speed", false);
        networkSpeedUpdateInterval = prefs.getInt("pref_cat_systemui_statusbar_network_speed_update_interval", 4000);

        maxNotificationIconsEnabled = prefs.getBoolean("pref_cat_systemui_statusbar_max_notification_icons_count_enable", false);
        maxNotificationIcons = prefs.getInt("pref_cat_systemui_statusbar_max_notification_icons_count", 4000);
        allowHideClock = prefs.getBoolean("pref_cat_systemui_allow_hide_statusbar_clock", true);
        tickerSegmentDelay = prefs.getInt("pref_cat_systemui_statusbar_notification_ticker_segment_delay", 3000);

        signalClusterDimensMult = prefs.getInt("pref_cat_systemui_statusbar_signal_cluster_dimens_mult", 100);
        batteryDimensMult = prefs.getInt("pref_cat_systemui_statusbar_battery_dimens_mult", 100);
        batteryTextSize = prefs.getInt("pref_cat_systemui_statusbar_battery_text_size", 10);
        // Unlike the other positions this one is not range-checked; rearrangeStatusBar treats 0 as
        // first and any other value as last.
        batteryTextPosition = Integer.valueOf(prefs.getString("pref_cat_systemui_statusbar_battery_text_pos", "2"));
        statusIconsDimensMult = prefs.getInt("pref_cat_systemui_statusbar_status_icons_dimens_mult", 100);
        networkSpeedTextSize = prefs.getInt("pref_cat_systemui_statusbar_network_speed_text_size", 11);
        notificationIconsDimensMult = prefs.getInt("pref_cat_systemui_statusbar_notification_icons_dimens_mult", 100);
        clockTextSize = prefs.getInt("pref_cat_systemui_statusbar_clock_text_size", 11);

        XposedBridge.log("  statusbar clock position = " + clockPosition);
        XposedBridge.log("  statusbar clock text size = " + clockTextSize);
        XposedBridge.log("  statusbar signal cluster position = " + signalClusterPosition);
        XposedBridge.log("  statusbar signal cluster dimens mult = " + signalClusterDimensMult);

        XposedBridge.log("  statusbar battery position = " + batteryPosition);
        XposedBridge.log("  statusbar battery dimens mult = " + batteryDimensMult);
        XposedBridge.log("  statusbar battery text size = " + batteryTextSize);
        XposedBridge.log("  statusbar battery text position = " + batteryTextPosition);
        XposedBridge.log("  statusbar status icons position = " + statusIconsPosition);
        XposedBridge.log("  statusbar status icons dimens mult = " + statusIconsDimensMult);

        XposedBridge.log("  statusbar network speed position = " + networkSpeedPosition);
        XposedBridge.log("  statusbar network speed text size = " + networkSpeedTextSize);
        XposedBridge.log("  statusbar notifications icons position = " + notificationIconsPosition);
        XposedBridge.log("  statusbar notifications icons dimens mult = " + notificationIconsDimensMult);
        XposedBridge.log("  right wifi icon = " + rightWifiIcon);
        XposedBridge.log("  omni network speed = " + omniNetworkSpeed);
        XposedBridge.log("  network speed update interval = " + networkSpeedUpdateInterval);
        XposedBridge.log("  max notifications number enabled = " + maxNotificationIconsEnabled);
        XposedBridge.log("  max notifications number = " + maxNotificationIcons);
        XposedBridge.log("  allow hide statusbar clock = " + allowHideClock);
        XposedBridge.log("  show notifications tickers = " + tickerEnabled);
        XposedBridge.log("  ticker segment delay = " + tickerSegmentDelay);
        XposedBridge.log("  show notifications tickers on keyguard = " + tickersOnKeyguard);
        XposedBridge.log("  fix notifications icons = " + fixNotificationIcons);
        XposedBridge.log("  expand notifications by click = " + expandNotificationsByClick);
        XposedBridge.log("  toggles panel columns = " + togglesPanelColumns);
        XposedBridge.log("  toggles panel rows = " + togglesPanelRows);
        XposedBridge.log("  recents animations enabled = " + recentsAnimationEnabled);
        XposedBridge.log("  recents animations angle = " + recentsAnimationAngle);
        XposedBridge.log("  dim layer enable = " + dimLayerEnabled);
        XposedBridge.log("  dim layer color = " + Integer.toHexString(dimLayerColor));

        // These hooks have no try block, so a missing method here ends initHooks and leaves every
        // later hook uninstalled.
        XposedHelpers.findAndHookMethod(phoneStatusBar, "makeStatusBarView", new StatusBarConstructHook());
        XposedHelpers.findAndHookMethod(phoneStatusBar, "updateAppNotificationPanel", new NotificationPanelHook());
        XposedHelpers.findAndHookMethod(AppNotificationPanel, "addNotification", Entry, String.class, new NotificationAddTickerHook());
        XposedHelpers.findAndHookMethod(AppNotificationPanel, "updateNotificaiton", Integer.class, Entry, new NotificationUpdateTickerHook());
        XposedHelpers.findAndHookMethod(baseStatusBar, "getRowIcon", Context.class, Notification.class, String.class, new NotificationIconResolveHook());
        XposedHelpers.findAndHookMethod(baseStatusBar, "applyLegacyRowIcon", ExpandedNotification, View.class, new LargeIconHook());
        XposedHelpers.findAndHookMethod(simpleStatusBar, "updateDarkMode", new NotificationIconTintHook());
        XposedHelpers.findAndHookMethod(simpleStatusBar, "updateNotificationIcons", boolean.class, ArrayList.class, LinearLayout.LayoutParams.class, new NotificationIconSizeHook());
        XposedHelpers.findAndHookMethod(simpleStatusBar, "addIcon", String.class, int.class, int.class, "com.android.systemui.statusbar.ExpandedIcon", new StatusIconsScaleHook());

        Class IconMerger = XposedHelpers.findClass("com.android.systemui.statusbar.phone.IconMerger", param.classLoader);
        // Both measure hooks take the two int MeasureSpec arguments of View.onMeasure.
        XposedHelpers.findAndHookMethod(IconMerger, "onMeasure", int.class, int.class, new NotificationIconsWidthHook());
        XposedHelpers.findAndHookMethod(statusBarIcons, "onMeasure", int.class, int.class, new StatusBarWidthHook());

        XposedHelpers.findAndHookMethod(ScreenView, "updateChildStaticTransformation", View.class, new CoverflowTransformHook());
        XposedHelpers.findAndHookMethod(TasksView, "show", new ScreenEntryAnimationHook());
        // The hooks from here on are each isolated so an absent method only loses its own feature.
        try {
            XposedHelpers.findAndHookMethod(baseStatusBar, "showRawNotification", View.class, new NotificationExpandHook());
        } catch (Throwable thr) {
            XposedBridge.log(thr);
        }
        try {
            XposedHelpers.findAndHookMethod(simpleStatusBar, "refreshClockVisible", new StatusClockHook());
        } catch (Throwable thr) {
            XposedBridge.log(thr);
        }
        try {
            // Two inflateToggles overloads, with five and four parameters, are hooked separately
            // with different hooks.
            ViewUtils.hookMethodSafely(StatusBarToggles, "inflateToggles", ArrayList.class, LinearLayout.class, int.class, int.class, int.class, new PaddingAdjustHook());
            ViewUtils.hookMethodSafely(StatusBarToggles, "inflateToggles", ArrayList.class, LinearLayout.class, int.class, int.class, new ChildWeightHook());
            ViewUtils.hookMethodSafely(StatusBarToggles, "setToggleItemHeight", new ToggleRowPortHook());
        } catch (Throwable thr) {
            XposedBridge.log(thr);
        }
        try {
            // Class lookups sit inside the try, so a host without SignalClusterView or Icons skips
            // this whole group including the battery hooks.
            Class SignalClusterView = XposedHelpers.findClass("com.android.systemui.statusbar.SignalClusterView", param.classLoader);
            Class Icons = XposedHelpers.findClass("com.android.systemui.statusbar.Icons", param.classLoader);
            XposedHelpers.findAndHookMethod(SignalClusterView, "onDetachedFromWindow", new SuppressDefaultHook());
            XposedHelpers.findAndHookMethod(SignalClusterView, "setVisible", boolean.class, new ArgFalseHook());
            XposedHelpers.findAndHookMethod(SignalClusterView, "apply", new AlphaUpdateHook());
            XposedHelpers.findAndHookMethod(simpleStatusBar, "onFinishInflate", new BatteryNumReplaceHook());
            // This updateViews hook also runs when rearrangeStatusBar calls updateViews on
            // batteryController.
            XposedHelpers.findAndHookMethod(XposedHelpers.findClass("com.android.systemui.statusbar.policy.BatteryController", param.classLoader), "updateViews", new IconLabelUpdateHook());
        } catch (Throwable thr) {
            XposedBridge.log(thr);
        }
        try {
            Class networkSpeedViewClazz = XposedHelpers.findClass("com.android.systemui.statusbar.NetworkSpeedView", param.classLoader);
            // The hook receives the class object so it can work with NetworkSpeedView members
            // reflectively.
            XposedHelpers.findAndHookMethod(networkSpeedViewClazz, "updateNetworkSpeed", new NetworkSpeedHook(networkSpeedViewClazz));
            XposedHelpers.findAndHookMethod(networkSpeedViewClazz, "onAttachedToWindow", new TextStyleHook());
            XposedHelpers.findAndHookMethod(networkSpeedViewClazz, "onTextChanged", CharSequence.class, int.class, int.class, int.class, new SuppressDefaultHook());
        } catch (Throwable thr) {
            XposedBridge.log(thr);
        }
        XposedBridge.log("\n");
    }

    /**
     * Lombok's SneakyThrows lets the checked exceptions of Constructor.newInstance escape without
     * a throws clause.
     */
    @SneakyThrows
    static void setupStatusBarLayout() {
        // Requires context, panelContainer, animatedImageCtor, iconSize and the view id fields to
        // be set beforehand; findViewById returns null for an absent id and the casts and calls
        // below then fail.
        Resources origRes = context.getResources();
        statusBarRoot = (RelativeLayout) panelContainer.findViewById(rootLayoutId);
        clockView = (TextView) panelContainer.findViewById(clockViewId);
        notificationIconsView = (LinearLayout) panelContainer.findViewById(leftLayoutId);
        ViewGroup iconArea = (ViewGroup) panelContainer.findViewById(iconGroupId);
        signalGroup = (LinearLayout) panelContainer.findViewById(statusRowId);
        signalClusterView = signalGroup.findViewById(signalRowId);
        // The extra signal view is optional; when its id is not positive signalExtraView keeps its
        // earlier value, null at first, and rearrangeStatusBar checks for null.
        if (signalExtraId > 0)
            signalExtraView = signalGroup.findViewById(signalExtraId);

        // A view may have only one parent, so each view is detached before being added to a new
        // container; addView on a still-parented view throws IllegalStateException.
        statusBarRoot.removeView(clockView);
        statusBarRoot.removeView(notificationIconsView);
        statusBarRoot.removeView(iconArea);

        leftContainer = new LinearLayout(context);
        leftContainer.setOrientation(LinearLayout.HORIZONTAL);
        leftContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        rightContainer = new LinearLayout(context);
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        centerContainer = new LinearLayout(context);
        centerContainer.setOrientation(LinearLayout.HORIZONTAL);
        centerContainer.setGravity(Gravity.CENTER);

        batteryGroup = new LinearLayout(context);
        batteryGroup.setOrientation(LinearLayout.HORIZONTAL);
        batteryGroup.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Battery group order is charging icon, battery icon, then battery text;
        // rearrangeStatusBar may later move the text to the front.
        View chargingIcon = iconArea.findViewById(batteryChargingIconId);
        iconArea.removeView(chargingIcon);
        batteryGroup.addView(chargingIcon);
        batteryIconView = iconArea.findViewById(batteryIconId);
        iconArea.removeView(batteryIconView);
        batteryGroup.addView(batteryIconView);
        batteryTextView = (TextView) iconArea.findViewById(batteryTextId);
        iconArea.removeView(batteryTextView);
        batteryGroup.addView(batteryTextView);

        statusIconsGroup = new LinearLayout(context);
        statusIconsGroup.setOrientation(LinearLayout.HORIZONTAL);
        statusIconsGroup.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        View moreIcon = iconArea.findViewById(moreIconId);
        iconArea.removeView(moreIcon);
        statusIconsGroup.addView(moreIcon);
        // speedView is detached but not re-added here; it stays unattached until
        // rearrangeStatusBar places it.
        speedView = (TextView) iconArea.findViewById(speedViewId);
        iconArea.removeView(speedView);
        View statusIcons = iconArea.findViewById(statusIconsId);
        iconArea.removeView(statusIcons);
        statusIconsGroup.addView(statusIcons);
        iconArea.removeView(signalGroup);
        // iconArea is now empty of the moved views and is hidden rather than removed.
        iconArea.setVisibility(View.GONE);

        // Each container wraps its content in width and fills the height; left and right align to
        // the parent edges and center is centred. Center is added last, so it is drawn above the
        // other two where they overlap.
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        statusBarRoot.addView(leftContainer, leftParams);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        statusBarRoot.addView(rightContainer, rightParams);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        statusBarRoot.addView(centerContainer, centerParams);

        // Initial placement before rearrangeStatusBar runs: clock and notification icons on the
        // left, status icons, signal and battery on the right.
        leftContainer.addView(clockView);
        leftContainer.addView(notificationIconsView);
        rightContainer.addView(statusIconsGroup);
        rightContainer.addView(signalGroup);
        rightContainer.addView(batteryGroup);

        // The two wifi icons are lifted out of the signal row into signalGroup itself so
        // rearrangeStatusBar can put them at either end.
        ViewGroup signalCluster = (ViewGroup) signalGroup.findViewById(signalRowId);
        wifiIcon = signalCluster.findViewById(wifiIconId);
        signalCluster.removeView(wifiIcon);
        wifiIconAlt = signalCluster.findViewById(wifiIconAltId);
        signalCluster.removeView(wifiIconAlt);

        // Both inserts use index 0, so wifiIcon ends up first and wifiIconAlt second, ahead of the
        // signal row.
        signalGroup.addView(wifiIconAlt, 0);
        signalGroup.addView(wifiIcon, 0);
        signalGroup.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setAnimationCacheEnabled(false);
        // 6dp horizontal padding on the ticker row; the icon switcher below is iconSize square
        // with a 4dp right margin.
        layout.setPadding(ViewUtils.dpToPx(origRes, 6.0F), 0, ViewUtils.dpToPx(origRes, 6.0F), 0);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ImageSwitcher icon = new ImageSwitcher(context);
        LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconLP.rightMargin = ViewUtils.dpToPx(origRes, 4.0F);

        // Two image views give the switcher one view to show while the next is prepared.
        ImageView icon1 = (ImageView) animatedImageCtor.newInstance(context);
        icon1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.addView(icon1, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView icon2 = (ImageView) animatedImageCtor.newInstance(context);
        icon2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.addView(icon2, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(icon, iconLP);

        TickerTextSwitcher text = new TickerTextSwitcher(context);
        // Full width, with height wrapping the single text line.
        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLP.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        TextView text1 = new TextView(context);
        text1.setSingleLine();
        text.addView(text1, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView text2 = new TextView(context);
        text2.setSingleLine();
        text.addView(text2, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(text, textLP);

        // Hidden until a ticker is shown.
        layout.setVisibility(View.GONE);
        // Move the original status bar content into its own container below the ticker overlay.
        iconContainer = new FrameLayout(context);
        // childCount is read once and index 0 is taken each time because every removal shifts the
        // rest down; with three children the loop moves child 0 three times and empties
        // panelContainer.
        int childCount = panelContainer.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = panelContainer.getChildAt(0);
            panelContainer.removeView(child);
            iconContainer.addView(child);
        }
        // iconContainer is added first and the ticker row second, so in the FrameLayout the ticker
        // is drawn on top of the icons.
        panelContainer.addView(iconContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        panelContainer.addView(layout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Published to the static fields only after the layout is fully built.
        tickerContainer = layout;
        iconSwitcher = icon;
        textSwitcher = text;
        ticker = new AnimatedTickerView(context, panelContainer);
    }

    /**
     * Rebuilds container contents from the current preference fields; it can run repeatedly
     * because removeAllViews first detaches every placed view. Items at position 2 are inserted at
     * index 0 of the right container, so later ones land further left: with all defaults at 2 the
     * right side reads speed, status icons, signal, battery, clock.
     */
    static void rearrangeStatusBar() {
        leftContainer.removeAllViews();
        rightContainer.removeAllViews();
        centerContainer.removeAllViews();

        // The wifi icons are removed and re-added each time so the order follows rightWifiIcon:
        // true gives ..., wifiIconAlt, wifiIcon; false gives wifiIcon, wifiIconAlt, ....
        signalGroup.removeView(wifiIcon);
        signalGroup.removeView(wifiIconAlt);
        if (rightWifiIcon) {
            signalGroup.addView(wifiIconAlt);
            signalGroup.addView(wifiIcon);
        } else {
            signalGroup.addView(wifiIconAlt, 0);
            signalGroup.addView(wifiIcon, 0);
        }

        View batteryText = batteryGroup.findViewById(batteryTextId);
        batteryGroup.removeView(batteryText);
        // 0 puts the view with batteryTextId first in batteryGroup; any other value puts it last.
        if (batteryTextPosition == 0)
            batteryGroup.addView(batteryText, 0);
        else
            batteryGroup.addView(batteryText);

        // The clock goes first, so on the right it is appended and every later right-side insert
        // at index 0 stays to its left.
        if (clockPosition == 0)
            leftContainer.addView(clockView);
        else if (clockPosition == 1)
            centerContainer.addView(clockView);
        else if (clockPosition == 2)
            rightContainer.addView(clockView);

        // batteryPosition places batteryGroup, and statusIconsPosition below places statusIconsGroup. A
        // value outside 0..2 would leave the view unattached; initHooks prevents that by resetting
        // such values to a default.
        if (batteryPosition == 0)
            leftContainer.addView(batteryGroup);
        else if (batteryPosition == 1)
            centerContainer.addView(batteryGroup);
        else if (batteryPosition == 2)
            rightContainer.addView(batteryGroup, 0);

        // With signalClusterPosition outside 0..2 signalGroup would stay unattached; initHooks
        // resets such values.
        if (signalClusterPosition == 0)
            leftContainer.addView(signalGroup);
        else if (signalClusterPosition == 1)
            centerContainer.addView(signalGroup);
        else if (signalClusterPosition == 2)
            rightContainer.addView(signalGroup, 0);

        if (statusIconsPosition == 0)
            leftContainer.addView(statusIconsGroup);
        else if (statusIconsPosition == 1)
            centerContainer.addView(statusIconsGroup);
        else if (statusIconsPosition == 2)
            rightContainer.addView(statusIconsGroup, 0);

        // This is where speedView first gets a parent after setupStatusBarLayout detached it.
        if (networkSpeedPosition == 0)
            leftContainer.addView(speedView);
        else if (networkSpeedPosition == 1)
            centerContainer.addView(speedView);
        else if (networkSpeedPosition == 2)
            rightContainer.addView(speedView, 0);

        // Left-side items are appended in this call order: clock, battery, signal, status icons,
        // speed, notification icons, for those set to 0.
        if (notificationIconsPosition == 0)
            leftContainer.addView(notificationIconsView);
        else if (notificationIconsPosition == 1)
            centerContainer.addView(notificationIconsView);
        else if (notificationIconsPosition == 2)
            rightContainer.addView(notificationIconsView, 0);

        // 0 shows both the signal cluster and the extra view, 1 shows only the cluster, 2 shows
        // only the extra view.
        if (signalClusterShow == 0) {
            signalClusterView.setVisibility(View.VISIBLE);
            if (signalExtraView != null)
                signalExtraView.setVisibility(View.VISIBLE);
        } else if (signalClusterShow == 1) {
            signalClusterView.setVisibility(View.VISIBLE);
            if (signalExtraView != null)
                signalExtraView.setVisibility(View.GONE);
        } else if (signalClusterShow == 2) {
            signalClusterView.setVisibility(View.GONE);
            if (signalExtraView != null)
                signalExtraView.setVisibility(View.VISIBLE);
        }

        // Scale is a fraction of intrinsic size, e.g. 80 gives 0.8.
        float scale = (float) signalClusterDimensMult / 100f;
        scaleIcons(signalGroup, scale);
        scale = (float) statusIconsDimensMult / 100f;
        scaleIcons(statusIconsGroup, scale);
        // Called only when a battery controller was captured; the call goes through the
        // updateViews hook installed in initHooks.
        if (batteryController != null)
            XposedHelpers.callMethod(batteryController, "updateViews");

        // Ticker icon side is the percentage of iconSize, truncated: 150 with iconSize 40 gives
        // 60.
        int iconDim = (int) ((((float) notificationIconsDimensMult) / 100f) * iconSize);
        ViewGroup.LayoutParams notifIconsParams = iconSwitcher.getLayoutParams();
        notifIconsParams.width = iconDim;
        notifIconsParams.height = iconDim;
        iconSwitcher.setLayoutParams(notifIconsParams);

        // TextView.setTextSize(float) takes scaled pixels (sp).
        clockView.setTextSize(clockTextSize);
    }

    /**
     * Walks the view tree and resizes every ImageView that has a drawable to its drawable's
     * intrinsic size times scale. Because it starts from intrinsic size instead of the current
     * layout size, calling it again with the same scale does not compound. Views that are neither
     * groups nor ImageViews, and ImageViews without a drawable, are left untouched.
     */
    static void scaleIcons(View view, float scale) {
        if (view == null)
            return;
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int j = 0; j < vg.getChildCount(); j++) {
                View child = vg.getChildAt(j);
                if (child instanceof ViewGroup) {
                    // Nested groups recurse, so icons at any depth are reached.
                    scaleIcons((ViewGroup) child, scale);
                } else if (child instanceof ImageView) {
                    ImageView iconView = (ImageView) child;
                    Drawable iconDrawable = iconView.getDrawable();
                    if (iconDrawable != null) {
                        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
                        int w = iconDrawable.getIntrinsicWidth();
                        int h = iconDrawable.getIntrinsicHeight();
                        // Cast truncates: a 48-pixel drawable at 0.8 becomes 38 pixels, not 38.4.
                        lp.width = (int) ((float) w * scale);
                        lp.height = (int) ((float) h * scale);
                        // Vertical centring is set only for FrameLayout and LinearLayout params;
                        // other params get the new size but keep their gravity.
                        if (lp instanceof FrameLayout.LayoutParams)
                            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER_VERTICAL;
                        else if (lp instanceof LinearLayout.LayoutParams)
                            ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER_VERTICAL;
                        iconView.setLayoutParams(lp);
                    }
                }
            }
        } else if (view instanceof ImageView) {
            ImageView iconView = (ImageView) view;
            Drawable iconDrawable = iconView.getDrawable();
            if (iconDrawable != null) {
                ViewGroup.LayoutParams lp = iconView.getLayoutParams();
                int w = iconDrawable.getIntrinsicWidth();
                int h = iconDrawable.getIntrinsicHeight();
                lp.width = (int) ((float) w * scale);
                lp.height = (int) ((float) h * scale);
                if (lp instanceof FrameLayout.LayoutParams)
                    ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER_VERTICAL;
                else if (lp instanceof LinearLayout.LayoutParams)
                    ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER_VERTICAL;
                iconView.setLayoutParams(lp);
            }
        }
    }
}
