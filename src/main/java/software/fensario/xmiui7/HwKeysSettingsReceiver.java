/*
 * Receives the broadcast with action "software.fensario.xmiui7.MOD_HWKEYS_APPLY", which carries a
 * preference name in the "key" extra and its new value in "val". It writes that value into the
 * matching static field of HwKeyHook, so the running hooks pick up the change at once. On/off
 * settings arrive as booleans. Action settings arrive as numeric strings that are parsed and
 * mapped through actionFromCode. The unlock delay arrives as an int number of seconds. Each
 * applied value is written to the Xposed log.
 */
package software.fensario.xmiui7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

final class HwKeysSettingsReceiver extends BroadcastReceiver
{

  @SuppressWarnings("all")
  public void onReceive(Context ctx, Intent intent) {
	
    // Apply updated hardware key preferences
    if (intent.getAction().equals("software.fensario.xmiui7.MOD_HWKEYS_APPLY")) {
      final String key = intent.getStringExtra("key");
      // A null or empty key returns here, before anything is logged.
      if(TextUtils.isEmpty(key)) {
        return;
      }
      if (key.equals("pref_cat_keys_enable")) {
        HwKeyHook.keysEnabled = intent.getBooleanExtra("val", false);
        XposedBridge.log("keys enable = " + HwKeyHook.keysEnabled);
      } else if (key.equals("pref_cat_keys_menu_singletap_action")) {
        // The value is a string extra: Integer.valueOf turns "3" into 3, and actionFromCode maps
        // that number to an action; a missing or non-numeric value throws NumberFormatException
        // here, and the same parsing is used for every action key below.
        HwKeyHook.menuSingleTapAction = HwKeyHook.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Menu Singletap Action = " + HwKeyHook.menuSingleTapAction);
      } else if (key.equals("pref_cat_keys_menu_doubletap_action")) {
        HwKeyHook.menuDoubleTapAction = HwKeyHook.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Menu Doubletap Action = " + HwKeyHook.menuDoubleTapAction);
      } else if (key.equals("pref_cat_keys_menu_longpress_action")) {
        HwKeyHook.menuLongPressAction = HwKeyHook.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Menu Longpress Action = " + HwKeyHook.menuLongPressAction);
      } else if (key.equals("pref_cat_keys_menu_doubletap_enable")) {
        HwKeyHook.menuDoubleTapEnabled = intent.getBooleanExtra("val", false);
        XposedBridge.log("Allow Menu Doubletap = " + HwKeyHook.menuDoubleTapEnabled);
      } else if (key.equals("pref_cat_keys_home_doubletap_action")) {
    	  HwKeyHook.homeDoubleTapAction = HwKeyHook.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Home Doubletap Action = " + HwKeyHook.homeDoubleTapAction);
      } else if (key.equals("pref_cat_keys_home_longpress_action")) {
        HwKeyHook.homeLongPressAction = HwKeyHook.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Home Longpress Action = " + HwKeyHook.homeLongPressAction);
      }else if (key.equals("pref_cat_keys_home_doubletap_enable")) {
        HwKeyHook.homeDoubleTapEnabled = intent.getBooleanExtra("val", false);
        // Besides the flag, this writes mDoubleTapOnHomeBehavior on the hooked phoneWindowManager
        // object itself (1 when enabled, 0 when disabled), so HwKeyHook.phoneWindowManager must
        // already be set when this broadcast arrives.
        XposedHelpers.setIntField(HwKeyHook.phoneWindowManager, "mDoubleTapOnHomeBehavior", HwKeyHook.homeDoubleTapEnabled ? 1 : 0);
        XposedBridge.log("Allow Home Doubletap = " + HwKeyHook.homeDoubleTapEnabled);
      } else if (key.equals("pref_cat_keys_back_singletap_action")) {
        HwKeyHook.backSingleTapAction = HwKeyHook.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Back Singletap Action = " + HwKeyHook.backSingleTapAction);
      } else if (key.equals("pref_cat_keys_back_doubletap_action")) {
        HwKeyHook.backDoubleTapAction = HwKeyHook.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Back Doubletap Action = " + HwKeyHook.backDoubleTapAction);
      } else if (key.equals("pref_cat_keys_back_longpress_action")) {
        HwKeyHook.backLongPressAction = HwKeyHook.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Back Longpress Action = " + HwKeyHook.backLongPressAction);
      } else if (key.equals("pref_cat_keys_back_doubletap_enable")) {
        HwKeyHook.backDoubleTapEnabled = intent.getBooleanExtra("val", false);
        XposedBridge.log("Allow Back Doubletap = " + HwKeyHook.backDoubleTapEnabled);
      } else if (key.equals("pref_cat_keys_disable_hw_keys")) {
        HwKeyHook.disableHardwareKeys = intent.getBooleanExtra("val", false);
        XposedBridge.log("Is HW Keys Disabled = " + HwKeyHook.disableHardwareKeys);
      } else if (key.equals("pref_cat_keyguard_back_longpress_to_unlock")) {
        HwKeyHook.backLongPressUnlock = intent.getBooleanExtra("val", false);
        XposedBridge.log("back longpress to unlock = " + HwKeyHook.backLongPressUnlock);
      } else if (key.equals("pref_cat_keyguard_back_longpress_to_unlock_delay")) {
        // The extra is in seconds and is stored in milliseconds: 3 becomes 3000, and a missing
        // extra falls back to 5, giving 5000.
        HwKeyHook.backLongPressUnlockDelay = (1000 * intent.getIntExtra("val", 5));
        XposedBridge.log("back longpress to unlock delay = " + HwKeyHook.backLongPressUnlockDelay);
      }

      // This blank separator is logged for every non-empty key, including keys that match no
      // branch above.
      XposedBridge.log("\n");
    }
  }
}
