/*
 * Replaces the hooked Home long-press handler, so the original body never runs. Instead it logs,
 * sets the hooked object's mHomeConsumed flag and runs HwKeyHook.homeLongPressAction, returning
 * null as the result.
 */
package software.fensario.xmiui7;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

/**
 * 
 * Method replacement which handles action specified for Home key long press
 * 
 */ 

final class HomeLongPressHook extends XC_MethodReplacement {

	@Override
	protected Object replaceHookedMethod(MethodHookParam param) throws Throwable {
		XposedBridge.log("handleLongPressOnHome()");
		XposedHelpers.setBooleanField(param.thisObject, "mHomeConsumed", true);
        HwKeyHook.performAction(HwKeyHook.homeLongPressAction);
        return null;
	}

}
