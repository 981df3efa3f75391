/*
 * Receives keyguard settings and alarm-change broadcasts inside the hooked process and writes them
 * into ModKeyguard's static fields, which the keyguard hooks read when they run. An apply intent
 * changes one setting per broadcast: the extras are tested in a fixed order and only the first one
 * present is handled.
 */
package software.fensario.xmiui7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.robv.android.xposed.XposedBridge;

final class ConfigReceiver extends BroadcastReceiver {
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (!action.equals("software.fensario.xmiui7.MOD_KEYGUARD_APPLY")) {
            // Alarm state is kept apart for system alarms and other alarms, chosen by the
            // alarmSystem extra; a missing alarmSet extra counts as no alarm.
            if ("android.intent.action.ALARM_CHANGED".equals(action)) {
                boolean isSet = intent.getBooleanExtra("alarmSet", false);
                if (intent.getBooleanExtra("alarmSystem", false)) {
                    ModKeyguard.alarmSystemSet = isSet;
                } else {
                    ModKeyguard.alarmSet = isSet;
                }
                // Broadcasts a time tick right away, so receivers of that action run without
                // waiting for the system's next tick.
                context.sendBroadcast(new Intent("android.intent.action.TIME_TICK"));
            }
        } else {
            XposedBridge.log("ACTION_MOD_KEYGUARD_APPLY: ");
            if (intent.hasExtra("restart")) {
                XposedBridge.log("  restarting Keyguard");
                // Ends the process; if System.exit throws, the error is logged and the process
                // sends SIGKILL to itself.
                try {
                    System.exit(0);
                } catch (Throwable th) {
                    XposedBridge.log(th);
                    android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
                }
                XposedBridge.log("\n");
            } else if (intent.hasExtra("show_next_alarm")) {
                ModKeyguard.showNextAlarm = intent.getBooleanExtra("show_next_alarm", false);
                XposedBridge.log("  show next alarm = " + ModKeyguard.showNextAlarm);
                XposedBridge.log("\n");
            } else if (intent.hasExtra("show_widget")) {
                // A missing extra sets its field to the same default init uses when the preference
                // is absent (id -1, width 320, height 160, gravity 1), not to the field's previous
                // value.
                ModKeyguard.widgetId = intent.getIntExtra("widget_id", -1);
                ModKeyguard.widgetComponent = intent.getStringExtra("show_widget");
                ModKeyguard.widgetWidth = intent.getIntExtra("widget_width", 320);
                ModKeyguard.widgetHeight = intent.getIntExtra("widget_height", 160);
                ModKeyguard.widgetGravity = intent.getIntExtra("widget_gravity", 1);
                XposedBridge.log("  show widget component = " + ModKeyguard.widgetComponent);
                XposedBridge.log("  widget id = " + ModKeyguard.widgetId);
                XposedBridge.log("  widget width = " + ModKeyguard.widgetWidth);
                XposedBridge.log("  widget height = " + ModKeyguard.widgetHeight);
                XposedBridge.log("  widget gravity = " + ModKeyguard.widgetGravity);
            } else if (intent.hasExtra("time_pin")) {
                ModKeyguard.timePin = intent.getBooleanExtra("time_pin", false);
                XposedBridge.log("  time pin = " + ModKeyguard.timePin);
            }
        }
    }
}
