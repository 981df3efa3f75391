/*
 * Applies settings that reach the System UI process by broadcast. For the apply action, at most
 * one setting is handled per intent: the first extra the else-if chain finds wins. Its value is
 * stored in the matching static field of ModSystemUI and logged, and then the affected view is
 * refreshed, usually through rearrangeStatusBar or a direct call. The three ticker actions forward
 * to the shared ticker object when it exists. Any other action does nothing.
 */
package software.fensario.xmiui7;

import static software.fensario.xmiui7.ModSystemUI.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Process;
import android.view.WindowManager;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

final class SystemUiApplyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        // Each branch below is picked by hasExtra on its own key. A getter's fallback value
        // therefore matters only for extras read under a different key, as in the recents,
        // clock-hiding and notification-cap branches.
        if (action.equals("software.fensario.xmiui7.MOD_SYSTEMUI_APPLY")) {
            XposedBridge.log("ACTION_MOD_SYSTEMUI_APPLY: ");
            // A restart request ends this process. If System.exit throws, the catch logs the error
            // and sends SIGKILL to the process's own pid instead.
            if (intent.hasExtra("restart")) {
                XposedBridge.log("  restarting System UI");
                try {
                    System.exit(0);
                } catch (Throwable e) {
                    XposedBridge.log(e);
                    Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
                }
                XposedBridge.log("\n");

            } else if (intent.hasExtra("recents_animation_apply")) {

                // Both values come from this one intent. A missing enable extra turns the
                // animation off, and a missing angle sets it to 0.
                recentsAnimationEnabled = intent.getBooleanExtra("enable", false);
                recentsAnimationAngle = intent.getIntExtra("angle", 0);
                XposedBridge.log("  isRecentsAnimationEnabled = " + recentsAnimationEnabled);
                XposedBridge.log("  mRecentsAnimationAngle = " + recentsAnimationAngle);
                XposedBridge.log("\n");

            } else if (intent.hasExtra("hide_statusbar_clock_apply")) {

                // A missing allow extra reads as false, which lets StatusClockHook take over the
                // clock again.
                allowHideClock = intent.getBooleanExtra("allow", false);
                XposedBridge.log("  allow hide statusbar clock = " + allowHideClock);
                XposedBridge.log("\n");

            } else if (intent.hasExtra("toggles_rows")) {

                // Rows and columns arrive in separate intents. PaddingAdjustHook only rescales
                // when either one differs from 3.
                togglesPanelRows = intent.getIntExtra("toggles_rows", 3);
                XposedBridge.log("  toggles panel rows = " + togglesPanelRows);
                XposedBridge.log("\n");
                // Storing the count alone changes nothing on screen. The static call on
                // miuiConfigurationClass follows it, here and in the column branch.
                XposedHelpers.callStaticMethod(miuiConfigurationClass, "sendThemeConfigurationChangeMsg", 8192L);

            } else if (intent.hasExtra("toggles_columns")) {

                togglesPanelColumns = intent.getIntExtra("toggles_columns", 3);
                XposedBridge.log("  toggles panel columns = " + togglesPanelColumns);
                XposedBridge.log("\n");
                XposedHelpers.callStaticMethod(miuiConfigurationClass, "sendThemeConfigurationChangeMsg", 8192L);

            } else if (intent.hasExtra("clock_position")) {

                // rearrangeStatusBar runs after the field is set, so it sees the new value. The
                // same store-then-rearrange order holds for the position, size and visibility
                // settings below.
                clockPosition = intent.getIntExtra("clock_position", 0);
                XposedBridge.log("  statusbar clock position = " + clockPosition);
                XposedBridge.log("\n");
                rearrangeStatusBar();

            } else if (intent.hasExtra("clock_text_size")) {
                clockTextSize = intent.getIntExtra("clock_text_size", 11);
                XposedBridge.log("  clock text size = " + clockTextSize);
                XposedBridge.log("\n");
                // When clockView is non-null, the new size is applied to it at once; otherwise
                // only the field changes.
                if (clockView != null)
                clockView.setTextSize(clockTextSize);

            } else if (intent.hasExtra("signal_cluster_position")) {

                signalClusterPosition = intent.getIntExtra("signal_cluster_position", 2);
                XposedBridge.log("  statusbar signal cluster position = " + signalClusterPosition);
                XposedBridge.log("\n");
                rearrangeStatusBar();

            } else if (intent.hasExtra("signal_cluster_dimens_mult")) {
                // Like statusIconsDimensMult, which StatusIconsScaleHook divides by 100, these
                // multipliers are percentages where 100 means unscaled.
                signalClusterDimensMult = intent.getIntExtra("signal_cluster_dimens_mult", 100);
                XposedBridge.log("  statusbar signal cluster dimens mult = " + signalClusterDimensMult);
                XposedBridge.log("\n");
                rearrangeStatusBar();

            } else if (intent.hasExtra("signal_cluster_show")) {

                signalClusterShow = intent.getIntExtra("signal_cluster_show", 0);
                XposedBridge.log("  statusbar signal cluster show = " + signalClusterShow);
                XposedBridge.log("\n");
                rearrangeStatusBar();

            } else if (intent.hasExtra("network_speed_position")) {

                networkSpeedPosition = intent.getIntExtra("network_speed_position", 2);
                XposedBridge.log("  statusbar network speed position = " + networkSpeedPosition);
                XposedBridge.log("\n");
                rearrangeStatusBar();

            } else if (intent.hasExtra("battery_position")) {

                batteryPosition = intent.getIntExtra("battery_position", 2);
                XposedBridge.log("  statusbar battery position = " + batteryPosition);
                XposedBridge.log("\n");
                rearrangeStatusBar();

            } else if (intent.hasExtra("battery_dimens_mult")) {

                batteryDimensMult = intent.getIntExtra("battery_dimens_mult", 100);
                XposedBridge.log("  battery dimens mult = " + batteryDimensMult);
                XposedBridge.log("\n");
                rearrangeStatusBar();

            } else if (intent.hasExtra("battery_text_size")) {

                batteryTextSize = intent.getIntExtra("battery_text_size", 10);
                XposedBridge.log("  battery text size = " + batteryTextSize);
                XposedBridge.log("\n");
                rearrangeStatusBar();

            } else if (intent.hasExtra("status_icons_position")) {

                statusIconsPosition = intent.getIntExtra("status_icons_position", 2);
                XposedBridge.log("  statusbar status icons position = " + statusIconsPosition);
                XposedBridge.log("\n");
                rearrangeStatusBar();

            } else if (intent.hasExtra("status_icons_dimens_mult")) {
                statusIconsDimensMult = intent.getIntExtra("status_icons_dimens_mult", 100);
                XposedBridge.log("  statusbar status icons dimens mult = " + statusIconsDimensMult);
                XposedBridge.log("\n");
                rearrangeStatusBar();

            } else if (intent.hasExtra("notifications_icons_position")) {

                notificationIconsPosition = intent.getIntExtra("notifications_icons_position", 0);
                XposedBridge.log("  statusbar notifications icons position = " + notificationIconsPosition);
                XposedBridge.log("\n");
                rearrangeStatusBar();

            } else if (intent.hasExtra("notification_icons_dimens_mult")) {
                // The width hooks read this multiplier when the icon layout is measured.
                // updateNotificationIcons is called on statusBar before rearrangeStatusBar, and is
                // skipped while statusBar is still null.
                notificationIconsDimensMult = intent.getIntExtra("notification_icons_dimens_mult", 100);
                XposedBridge.log("  statusbar notifications icons dimens mult = " + notificationIconsDimensMult);
                XposedBridge.log("\n");
                if (statusBar != null)
                XposedHelpers.callMethod(statusBar, "updateNotificationIcons");
                rearrangeStatusBar();

            } else if (intent.hasExtra("right_wifi_icon")) {

                rightWifiIcon = intent.getBooleanExtra("right_wifi_icon", false);
                XposedBridge.log("  right wifi icon = " + rightWifiIcon);
                XposedBridge.log("\n");
                rearrangeStatusBar();

            } else if (intent.hasExtra("battery_text_pos")) {

                batteryTextPosition = intent.getIntExtra("battery_text_pos", 2);
                XposedBridge.log("  battery text position = " + batteryTextPosition);
                XposedBridge.log("\n");
                rearrangeStatusBar();

            } else if (intent.hasExtra("network_speed_text_size")) {
                networkSpeedTextSize = intent.getIntExtra("network_speed_text_size", 11);
                XposedBridge.log("  network speed text size = " + networkSpeedTextSize);
                XposedBridge.log("\n");
                rearrangeStatusBar();
                // The speed view is refreshed after the status bar is rearranged, and only when
                // speedView exists.
                if (speedView != null)
                XposedHelpers.callMethod(speedView, "updateNetworkSpeed");

            } else if (intent.hasExtra("omni_network_speed")) {

                omniNetworkSpeed = intent.getBooleanExtra("omni_network_speed", false);
                XposedBridge.log("  omni network speed = " + omniNetworkSpeed);
                XposedBridge.log("\n");
                rearrangeStatusBar();
                if (speedView != null)
                XposedHelpers.callMethod(speedView, "updateNetworkSpeed");

            } else if (intent.hasExtra("network_speed_update_interval")) {
                // Unlike the two branches above, a new interval does not rearrange the status bar;
                // it only refreshes the speed view.
                networkSpeedUpdateInterval = intent.getIntExtra("network_speed_update_interval", 4000);
                XposedBridge.log("  network speed update interval = " + networkSpeedUpdateInterval);
                XposedBridge.log("\n");
                if (speedView != null)
                XposedHelpers.callMethod(speedView, "updateNetworkSpeed");

            } else if (intent.hasExtra("max_notification_icons_count_enable")
                    || intent.hasExtra("max_notification_icons_count")) {
                // Either extra selects this branch, and both are then read. An intent with only
                // the count turns the cap off, and one with only the flag resets the count to 10.
                maxNotificationIconsEnabled = intent.getBooleanExtra("max_notification_icons_count_enable", false);
                maxNotificationIcons = intent.getIntExtra("max_notification_icons_count", 10);
                XposedBridge.log("  max notifications number enabled = " + maxNotificationIconsEnabled);
                XposedBridge.log("  max notifications number = " + maxNotificationIcons);
                XposedBridge.log("\n");
                if (statusBar != null)
                XposedHelpers.callMethod(statusBar, "updateNotificationIcons");
                rearrangeStatusBar();

            } else if (intent.hasExtra("ticker_show_on_keyguard")) {
                // The ticker settings in this and the next two branches are only stored; no view
                // is refreshed here.
                tickersOnKeyguard = intent.getBooleanExtra("ticker_show_on_keyguard", false);
                XposedBridge.log("  show notifications tickers on keyguard = " + tickersOnKeyguard);
                XposedBridge.log("\n");

            } else if (intent.hasExtra("ticker_segment_delay")) {
                tickerSegmentDelay = intent.getIntExtra("ticker_segment_delay", 3000);
                XposedBridge.log("  ticker segment delay = " + tickerSegmentDelay);
                XposedBridge.log("\n");

            } else if (intent.hasExtra("notification_ticker")) {
                tickerEnabled = intent.getBooleanExtra("notification_ticker", false);
                XposedBridge.log("  show notifications tickers = " + tickerEnabled);
                XposedBridge.log("\n");

            } else if (intent.hasExtra("expand_notifications_by_click")) {
                // NotificationExpandHook reads this flag on every click, so the change applies
                // from the next click on.
                expandNotificationsByClick = intent.getBooleanExtra("expand_notifications_by_click", false);
                XposedBridge.log("  expand notifications by click = " + expandNotificationsByClick);
                XposedBridge.log("\n");

            } else if (intent.hasExtra("dim_enabled")) {
                // The dim layer is added or removed only when the state changes. Enabling twice
                // adds the view once, and disabling while already off removes nothing.
                boolean newDimLayerEnabled = intent.getBooleanExtra("dim_enabled", false);
                if (dimLayerEnabled && !newDimLayerEnabled) {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(dimLayerView);
                }

                if (!dimLayerEnabled && newDimLayerEnabled) {
                    // Full-screen translucent overlay used as the dim layer
                    WindowManager.LayoutParams dim = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    dim.type = 2015;
                    // The window fills the screen, takes no touches and never takes focus, so
                    // input goes to the windows beneath it.
                    dim.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    dim.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                    XposedHelpers.setIntField(dim, "privateFlags", XposedHelpers.getIntField(dim, "privateFlags") | 2);
                    dim.format = PixelFormat.TRANSLUCENT;
                    dim.setTitle("xMIUI DimLayer");
                    // The stored color, including the alpha set by dim_power, is applied before
                    // the view is added.
                    dimLayerView.setBackgroundColor(dimLayerColor);
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(dimLayerView, dim);
                }
                // The flag is stored only after the window changes, so the checks above compare
                // against the previous state.
                dimLayerEnabled = newDimLayerEnabled;
                XposedBridge.log("  dim layer enable = " + dimLayerEnabled);
                XposedBridge.log("\n");

            } else if (intent.hasExtra("dim_color")) {
                // Only the RGB bits are replaced and the alpha is kept: 0x80112233 with dim_color
                // 0x445566 becomes 0x80445566.
                dimLayerColor = dimLayerColor & 0xFF000000 | intent.getIntExtra("dim_color", 0x000000) & 0x00FFFFFF;
                // The view is recolored at once, whether or not the layer is currently added.
                dimLayerView.setBackgroundColor(dimLayerColor);
                XposedBridge.log("  dim layer color = " + Integer.toHexString(dimLayerColor));
                XposedBridge.log("\n");

            } else if (intent.hasExtra("dim_power")) {
                // Only the alpha byte is replaced: dim_power 0x40 turns 0x80445566 into
                // 0x40445566. Only the low 8 bits of dim_power survive the shift.
                dimLayerColor = dimLayerColor & 0x00FFFFFF | (intent.getIntExtra("dim_power", 0x00) << 24);
                dimLayerView.setBackgroundColor(dimLayerColor);
                XposedBridge.log("  dim layer color = " + Integer.toHexString(dimLayerColor));
                XposedBridge.log("\n");
            }

        } else if (action.equals("software.fensario.xmiui7.ticker_start")) {

            XposedBridge.log("  ticker_start");
            // Ticker events are forwarded only after ticker has been set; before that they are
            // logged and dropped.
            if (ticker != null)
            ticker.tickerStarting();

        } else if (action.equals("software.fensario.xmiui7.ticker_done")) {

            XposedBridge.log("  ticker_done");
            if (ticker != null)
            ticker.tickerDone();

        } else if (action.equals("software.fensario.xmiui7.ticker_halt")) {

            XposedBridge.log("  ticker_halt");
            if (ticker != null)
            ticker.tickerHalting();
        }
    }

}
