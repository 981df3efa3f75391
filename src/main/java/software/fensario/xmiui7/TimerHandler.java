/*
 * Handler behind the ringer volume ramp: message 0 raises the volume one step and reposts itself
 * every increaseVolumeDelay milliseconds. Message 1 resets the volume.
 */
package software.fensario.xmiui7;

import android.os.Handler;
import android.os.Message;

class TimerHandler extends Handler {
	
	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
			case 0:
				// keep raising the volume step by step
				sendEmptyMessageDelayed(0, TelecomHooks.increaseVolumeDelay);
				TelecomHooks.raiseVolumeStep();
				break;
			case 1:
				TelecomHooks.resetVolume();
				break;
		}
	}
}
