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
      if(TextUtils.isEmpty(key)) {
        return;
      }
      if (key.equals("pref_cat_keys_enable")) {
        ModState.keysEnabled = intent.getBooleanExtra("val", false);
        XposedBridge.log("keys enable = " + ModState.keysEnabled);
      } else if (key.equals("pref_cat_keys_menu_singletap_action")) {
        ModState.menuSingleTapAction = ModState.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Menu Singletap Action = " + ModState.menuSingleTapAction);
      } else if (key.equals("pref_cat_keys_menu_doubletap_action")) {
        ModState.menuDoubleTapAction = ModState.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Menu Doubletap Action = " + ModState.menuDoubleTapAction);
      } else if (key.equals("pref_cat_keys_menu_longpress_action")) {
        ModState.menuLongPressAction = ModState.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Menu Longpress Action = " + ModState.menuLongPressAction);
      } else if (key.equals("pref_cat_keys_menu_doubletap_enable")) {
        ModState.menuDoubleTapEnabled = intent.getBooleanExtra("val", false);
        XposedBridge.log("Allow Menu Doubletap = " + ModState.menuDoubleTapEnabled);
      } else if (key.equals("pref_cat_keys_home_doubletap_action")) {
    	  ModState.homeDoubleTapAction = ModState.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Home Doubletap Action = " + ModState.homeDoubleTapAction);
      } else if (key.equals("pref_cat_keys_home_longpress_action")) {
        ModState.homeLongPressAction = ModState.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Home Longpress Action = " + ModState.homeLongPressAction);
      }else if (key.equals("pref_cat_keys_home_doubletap_enable")) {
        ModState.homeDoubleTapEnabled = intent.getBooleanExtra("val", false);
        int i = 0;
        if (ModState.homeDoubleTapEnabled) i = 1;
        XposedHelpers.setIntField(ModState.windowManager, "mDoubleTapOnHomeBehavior", i);
        XposedBridge.log("Allow Home Doubletap = " + ModState.homeDoubleTapEnabled);
      } else if (key.equals("pref_cat_keys_back_singletap_action")) {
        ModState.backSingleTapAction = ModState.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Back Singletap Action = " + ModState.backSingleTapAction);
      } else if (key.equals("pref_cat_keys_back_doubletap_action")) {
        ModState.backDoubleTapAction = ModState.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Back Doubletap Action = " + ModState.backDoubleTapAction);
      } else if (key.equals("pref_cat_keys_back_longpress_action")) {
        ModState.backLongPressAction = ModState.actionFromCode(Integer.valueOf(intent.getStringExtra("val")));
        XposedBridge.log("Back Longpress Action = " + ModState.backLongPressAction);
      } else if (key.equals("pref_cat_keys_back_doubletap_enable")) {
        ModState.backDoubleTapEnabled = intent.getBooleanExtra("val", false);
        XposedBridge.log("Allow Back Doubletap = " + ModState.backDoubleTapEnabled);
      } else if (key.equals("pref_cat_keys_disable_hw_keys")) {
        ModState.disableHardwareKeys = intent.getBooleanExtra("val", false);
        XposedBridge.log("Is HW Keys Disabled = " + ModState.disableHardwareKeys);
      } else if (key.equals("pref_cat_keyguard_back_longpress_to_unlock")) {
        ModState.backLongPressUnlock = intent.getBooleanExtra("val", false);
        XposedBridge.log("back longpress to unlock = " + ModState.backLongPressUnlock);
      } else if (key.equals("pref_cat_keyguard_back_longpress_to_unlock_delay")) {
        ModState.backLongPressUnlockDelay = (1000 * intent.getIntExtra("val", 5));
        XposedBridge.log("back longpress to unlock delay = " + ModState.backLongPressUnlockDelay);
      }

      XposedBridge.log("\n");
    }
  }
}
