/*
 * After the hooked method returns, registers a KeyguardApplyReceiver on the Context passed as its
 * first argument, for the module's keyguard-apply action and the system alarm-changed action.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.content.IntentFilter;

import de.robv.android.xposed.XC_MethodHook;

final class LockSettingsReceiverHook extends XC_MethodHook {

    @Override
    protected void afterHookedMethod(MethodHookParam param) {
        Context context = (Context) param.args[0];
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("software.fensario.xmiui7.MOD_KEYGUARD_APPLY");
        broadcastFilter.addAction("android.intent.action.ALARM_CHANGED");
        context.registerReceiver(new KeyguardApplyReceiver(this), broadcastFilter);
    }

}
