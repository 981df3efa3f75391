/*
 * After the hooked constructor runs, reads its mContext field and registers ModKeyguard's shared
 * receiver for the apply action and ALARM_CHANGED. Each construction registers the same receiver
 * object on that context again.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.content.IntentFilter;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class RegisterReceiverHook extends XC_MethodHook {
    protected void afterHookedMethod(final MethodHookParam methodHookParam) {
        Context context = (Context) XposedHelpers.getObjectField(methodHookParam.thisObject, "mContext");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("software.fensario.xmiui7.MOD_KEYGUARD_APPLY");
        intentFilter.addAction("android.intent.action.ALARM_CHANGED");
        context.registerReceiver(ModKeyguard.configReceiver, intentFilter);
    }
}
