/*
 * Central state and setup for the telephony hooks. initPackage reads the module preferences into
 * static fields and hooks either the API 19 phone app classes or the API 21+ telecom CallsManager
 * and AsyncRingtonePlayer, depending on the package and API level. The hook classes, the proximity
 * listener and the broadcast receiver then read and write these same static fields. setAudioRoute
 * is the route switch used by CallStateHook and ProximitySensorListener. raiseVolumeStep and
 * resetVolume drive the ringer volume ramp that RisingRingtoneHook starts.
 */
package software.fensario.xmiui7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.telecom.CallAudioState;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TelecomHooks {
    /**
     * initPackage hooks only these two package names, each under its own API level check.
     */
    public static final List telecomPackages = new ArrayList<>(Arrays.asList("com.android.server.telecom", "com.android.phone"));
    static Context appContext = null;
    static Class phoneUtilsClass;
    /**
     * State codes passed to getNumCallsWithState in CallStateHook to decide whether any call is
     * still live.
     */
    static int[] activeCallStates;
    /**
     * Last state given to setCallState, read by the proximity listener to tell state 4 apart.
     */
    static int callState;
    static int proximityDelay;
    /**
     * Call stored for proximity answering; null when no call should be answered.
     */
    static Object currentCall;
    static boolean proximityNear;
    static PowerManager powerManager;
    static SensorManager sensorManager;
    static AudioManager audioManager;
    static Sensor proximitySensor;
    static float proximityMaxDistance;
    static final SensorEventListener proximityListener;
    static boolean audioRouteByProximity;
    static boolean answerByProximity;
    static boolean risingRingerVolume;
    /**
     * Tracks whether proximityListener is registered, so it is neither registered twice nor
     * unregistered without need.
     */
    static boolean sensorRegistered;
    static int risingRingerVolumeTime;
    /**
     * Milliseconds between volume steps, equal to risingRingerVolumeTime times 1000 divided by 20.
     */
    static int increaseVolumeDelay;
    /**
     * elapsedRealtime when the stored call arrived; the answer delay counts from here.
     */
    static long incomingCallTime;
    /**
     * Ringtone volume from 0 to 1, raised in steps of 0.05.
     */
    static float currentVolume;
    static MediaPlayer ringtonePlayer;
    static Object callManager;
    /**
     * Routing target used through setAudioMode below API 21, or when callManager is not set.
     */
    static Object audioModeTarget;
    static Context context;
    static TimerHandler handler;
    static BroadcastReceiver modReceiver;

    static {
        activeCallStates = new int[]{1, 3, 5};
        proximityDelay = 500;
        proximityListener = new ProximitySensorListener();
        modReceiver = new ModContactsReceiver();
    }

    static void setAudioRoute(int route) {
        // With a wired headset or Bluetooth A2DP on, the route is left alone, so this method never
        // moves audio away from a headset.
        boolean headsetConnected = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();

        if (headsetConnected) {
            XposedBridge.log("  ACTION_NONE");
            return;
        }

        if (route == CallAudioState.ROUTE_WIRED_OR_EARPIECE) {
            XposedBridge.log("  ACTION_TURN_ON_EARPIECE");
        } else if (route == CallAudioState.ROUTE_SPEAKER) {
            XposedBridge.log("  ACTION_TURN_ON_SPEAKER");
        }

        // API 21+ passes the CallAudioState constant to CallsManager.setAudioRoute. Otherwise the
        // same value goes to setAudioMode on audioModeTarget, and nothing happens if neither
        // target is set.
        if (Build.VERSION.SDK_INT >= 21 && callManager != null) {
            XposedHelpers.callMethod(callManager, "setAudioRoute", route);
        } else if (audioModeTarget != null) {
            XposedHelpers.callMethod(audioModeTarget, "setAudioMode", route);
        }
    }

    protected static void initResources(XSharedPreferences prefs, XC_InitPackageResources.InitPackageResourcesParam resparam) {
        // Only refreshes the preferences; no resources are replaced here.
        prefs.reload();
    }

    protected static void initPackage(XSharedPreferences prefs, XC_LoadPackage.LoadPackageParam lpparam) {
        XposedBridge.log("xMIUI: " + "ModTelecom" + "->init()");
        // Reloads so values written since the preferences were opened are read.
        prefs.reload();
        answerByProximity =  prefs.getBoolean("pref_cat_contacts_call_answer_by_proximity_sensor", false);
        proximityDelay =  prefs.getInt("pref_cat_contacts_call_answer_by_proximity_sensor_delay", 500);
        audioRouteByProximity =  prefs.getBoolean("pref_cat_contacts_audio_route_by_proximity_sensor", false);
        risingRingerVolume =  prefs.getBoolean("pref_cat_contacts_rising_ringer_volume", false);
        risingRingerVolumeTime =  prefs.getInt("pref_cat_contacts_rising_ringer_volume_time", 15);

        // The 15 s default gives 15 * 1000 / 20 = 750 ms per step.
        TelecomHooks.increaseVolumeDelay = risingRingerVolumeTime * 1000 / 20;

        XposedBridge.log("  call answer by proximity sensor = " + answerByProximity);
        XposedBridge.log("  call answer by proximity sensor delay = " + proximityDelay);
        XposedBridge.log("  audio route by proximity sensor = " + audioRouteByProximity);
        XposedBridge.log("  rising ringer volume = " + risingRingerVolume);
        XposedBridge.log("  rising ringer volume time = " + risingRingerVolumeTime);
        XposedBridge.log("  mIncreaseVolumeDelay = " + increaseVolumeDelay);

        // Only exactly API 19 hooks the phone app and only API 21+ hooks telecom, so other levels
        // install no hooks.
        if (Build.VERSION.SDK_INT == 19 && lpparam.packageName.equals("com.android.phone")) {
            Class phoneGlobalsClass = XposedHelpers.findClass("com.android.phone.PhoneGlobals", lpparam.classLoader);
            phoneUtilsClass = XposedHelpers.findClass("com.android.phone.PhoneUtils", lpparam.classLoader);
            Class callModelerClass = XposedHelpers.findClass("com.android.phone.CallModeler", lpparam.classLoader);
            Class callClass = XposedHelpers.findClass("com.android.services.telephony.common.Call", lpparam.classLoader);
            Class connectionClass = XposedHelpers.findClass("com.android.internal.telephony.Connection", lpparam.classLoader);

            XposedHelpers.findAndHookMethod(phoneGlobalsClass, "onCreate", new ProximitySetupHook());
            XposedHelpers.findAndHookMethod(callModelerClass, "setNewState", callClass, int.class, connectionClass, new AudioRouteHook());
            XposedHelpers.findAndHookMethod(callModelerClass, "onNewRingingConnection", connectionClass, int.class, new RingingConnectionHook());
            XposedHelpers.findAndHookMethod(callModelerClass, "onDisconnect", connectionClass, new LiveCallHook());

            Class ringtoneClass = XposedHelpers.findClass("com.android.phone.Ringtone", lpparam.classLoader);

            XposedHelpers.findAndHookMethod(ringtoneClass, "play", new LocalPlayerHook());
            XposedHelpers.findAndHookMethod(ringtoneClass, "stop", new PlayerResetHook());
        } else if (Build.VERSION.SDK_INT >= 21 && lpparam.packageName.equals("com.android.server.telecom")) {
            Class callsManagerClass = XposedHelpers.findClass("com.android.server.telecom.CallsManager", lpparam.classLoader);
            XposedHelpers.findClass("com.android.server.telecom.Call", lpparam.classLoader);

            // A failure at any step is logged and skips the remaining hooks in this block; hooks
            // already installed stay in place.
            try {
                XposedBridge.hookAllConstructors(callsManagerClass, new ContextInitHook());
                XposedBridge.hookAllMethods(callsManagerClass, "setCallState", new CallStateHook());

                Class asyncPlayerClass = XposedHelpers.findClass("com.android.server.telecom.AsyncRingtonePlayer", lpparam.classLoader);

                XposedHelpers.findAndHookMethod(asyncPlayerClass, "handleRepeat", new RisingRingtoneHook());
                XposedHelpers.findAndHookMethod(asyncPlayerClass, "handleStop", new RingtoneStopHook());
            } catch (Throwable t) {
                XposedBridge.log(t);
            }
        }

        XposedBridge.log("\n");
    }

    static void raiseVolumeStep() {
        // Starting from 0, twenty steps of 0.05 lift the volume past 0.99. The next call after
        // that restores full volume and cancels pending messages.
        if (TelecomHooks.currentVolume < 0.99f) {
            TelecomHooks.currentVolume += 0.05f;

            if (TelecomHooks.ringtonePlayer != null) {
                try {
                    // setVolume on a released player throws; pending messages are then cancelled
                    // so no further steps run.
                    TelecomHooks.ringtonePlayer.setVolume(TelecomHooks.currentVolume, TelecomHooks.currentVolume);
                } catch (Throwable t) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        } else {
            resetVolume();
        }
    }

    static void resetVolume() {
        // Passing null removes every pending callback and message on the handler, not only volume
        // steps.
        TelecomHooks.handler.removeCallbacksAndMessages(null);

        if (TelecomHooks.ringtonePlayer != null) {
            try {
                // Errors, such as a released player, are ignored, so restoring the volume cannot
                // make the stop hook fail.
                TelecomHooks.ringtonePlayer.setVolume(1.0f, 1.0f);
            } catch (Exception e) {
            }
        }
    }
}
