/*
 * Before the hooked method receives its string argument, this rewrites the argument while
 * keyguardTimePin is set, so the PIN to type depends on the time of day. KeyguardApplyReceiver
 * sets the flag.
 */
package software.fensario.xmiui7;

import static software.fensario.xmiui7.SystemServiceHooks.keyguardTimePin;

import android.text.TextUtils;

import de.robv.android.xposed.XC_MethodHook;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class TimeOffsetHook extends XC_MethodHook {

    @Override
    protected void beforeHookedMethod(MethodHookParam param) {
        String arg = (String) param.args[0];
        if (keyguardTimePin) {
            // A 4-digit PIN is shifted back by the current HHmm time, modulo 10000, before it is
            // checked
            if (!TextUtils.isEmpty(arg) && arg.length() == 4) {
                int pin = Integer.valueOf(arg);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
                int now = Integer.valueOf(sdf.format(c.getTime()));
                // At 13:45 an entry of 1357 becomes 0012, and 0000 becomes 8655 because 10000 is
                // added before the modulo.
                int offset = (pin - now + 10000) % 10000;
                param.args[0] = String.format("%04d", offset);
            }
        }
    }

}
