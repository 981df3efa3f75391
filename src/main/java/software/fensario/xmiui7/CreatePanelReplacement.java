/*
 * Replaces createVolumePanel with a build of one swipeable page per enabled audio stream. It falls
 * back to the stock method when custom panels are off or the audio mode is a call or a
 * communication session. On the first call it inflates each stream's layout and fills its progress
 * view through the panel's own fields and updateMajorProgress. It stores the pages in
 * VolumeMod.streamViews, adds them in a fixed order that assigns their position tags, and scrolls
 * to the stream that was active. Once mView exists on the hooked object, a call only scrolls.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.util.HashMap;

import miui.widget.CircleProgressView;

import software.fensario.gallery.PanelLayout;

final class CreatePanelReplacement extends XC_MethodReplacement {

	@Override
	protected Object replaceHookedMethod(final MethodHookParam param) {
		
		// use the stock panel unless custom volume panels are enabled
		// and no call is in progress
		if (!VolumeMod.useVolumePanels) {
			return XposedBridge.invokeOriginalMethod(param.method,
                    param.thisObject, param.args);
		}

		int audioMode = VolumeMod.audioManager.getMode();
        if (audioMode == AudioManager.MODE_IN_CALL
                || audioMode == AudioManager.MODE_IN_COMMUNICATION) {
        	return XposedBridge.invokeOriginalMethod(param.method,
                    param.thisObject, param.args);
        }

		XposedHelpers.setBooleanField(VolumeMod.volumePanel, "mVoiceCapable", false);

		// Saved before the loop below overwrites mActiveStreamType for every page, so the final
		// scroll goes back to the stream that was active when this method was entered.
		VolumeMod.activeStreamType = XposedHelpers.getIntField(VolumeMod.volumePanel, "mActiveStreamType");
		View mView = (View) XposedHelpers.getObjectField(param.thisObject, "mView");

		// An existing view means the pages were built on an earlier call; nothing is rebuilt here,
		// only the scroll position changes.
		if (mView != null) {

			VolumeMod.selectStreamPanel(VolumeMod.activeStreamType);

			return null;
		}

		mView = new FrameLayout(VolumeMod.context);
		mView.setTag("volume_panel");
		// A touch outside the panel makes PanelTouchListener schedule the panel timeout with zero
		// delay.
		mView.setOnTouchListener(new PanelTouchListener(this));
		
		// The panel's own map of supported streams, keyed by stream type; a missing key means the
		// panel has no entry for that stream.
		HashMap streams = (HashMap) XposedHelpers.getObjectField(VolumeMod.volumePanel, "STREAMS");
		// Both maps are replaced on each build, so no entries survive from an earlier build.
		VolumeMod.streamViews = new HashMap();
		VolumeMod.positionStreams = new HashMap();
		
		VolumeMod.panelLayout = new PanelLayout(VolumeMod.context);
		SwipeVolumeListener listener = new SwipeVolumeListener(this);

		VolumeMod.panelLayout.setListener(listener);
		LinearLayout panelsLL = new LinearLayout(VolumeMod.context);
		panelsLL.setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutInflater inflater = (LayoutInflater) VolumeMod.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Six slots, one per possible page; afterwards index is the count of enabled pages.
		// Example: with ringer, media and call enabled the slots are RING, MUSIC and VOICE_CALL,
		// and index is 3.
		int[] streamIds = new int[6];
		int index = 0;
		
		if (VolumeMod.ringerPanel) {
			streamIds[index] = AudioManager.STREAM_RING;
			index++;
		}
		// The notification page needs unlinkNotificationVolume as well as its own flag, here and
		// in the ordering below.
		if (VolumeMod.notificationPanel && VolumeMod.unlinkNotificationVolume) {
			streamIds[index] = AudioManager.STREAM_NOTIFICATION;
			index++;
		}
		if (VolumeMod.mediaPanel) {
			streamIds[index] = AudioManager.STREAM_MUSIC;
			index++;
		}
		if (VolumeMod.alarmPanel) {
			streamIds[index] = AudioManager.STREAM_ALARM;
			index++;
		}
		if (VolumeMod.callPanel) {
			streamIds[index] = AudioManager.STREAM_VOICE_CALL;
			index++;
		}
		if (VolumeMod.bluetoothPanel) {
			streamIds[index] = AudioManager.STREAM_BLUETOOTH_SCO;
			index++;
		}

		// create and fill views with values
		for (int i = 0; i < index; i++) {
			
			int streamId = streamIds[i];
			
			if (streamId < 0) {
				continue;
			}
			
			View streamLayout = inflater.inflate(VolumeMod.layoutRes, null);
			ImageView iconView = (ImageView) streamLayout.findViewById(VolumeMod.iconId);
			TextView typeView = (TextView) streamLayout.findViewById(VolumeMod.typeId);
			ImageView headSetView = (ImageView) streamLayout.findViewById(VolumeMod.headsetId);
			ImageView dividerView = (ImageView) streamLayout.findViewById(VolumeMod.dividerId);
			CircleProgressView progressView = (CircleProgressView) streamLayout.findViewById(VolumeMod.progressId);
			
			progressView.setBackgroundResource(VolumeMod.bgDrawableId);
			progressView.setProgressResource(VolumeMod.progressDrawableId);
			
			iconView.setPivotX(0.5f);
			iconView.setPivotY(0.5f);
			
			// A stream missing from STREAMS still gets a page, but its volume values are not
			// filled in.
			if (streams.get(streamId) == null) {
				// does not support the stream
			} else {
				int streamVolume = (Integer) XposedHelpers.callMethod(
						VolumeMod.volumePanel, "getStreamVolume", streamId);
				
				int streamMaxVolume = (Integer) XposedHelpers.callMethod(
						VolumeMod.volumePanel, "getStreamMaxVolume", streamId);
				
				// Voice and Bluetooth SCO values are both raised by one before they are written,
				// so a volume of 0 out of 5 is written as 1 out of 6.
				if (streamId == AudioManager.STREAM_VOICE_CALL
						|| streamId == AudioManager.STREAM_BLUETOOTH_SCO) {
					streamVolume += 1;
					streamMaxVolume += 1;
				}
				
				boolean isMuted = (Boolean) XposedHelpers.callMethod(
						VolumeMod.volumePanel, "isMuted", streamId);
				
				// The panel draws into whichever views these fields point at, so they are aimed at
				// this page before updateMajorProgress fills it. Each pass re-aims them, which
				// leaves them on the last page built.
				XposedHelpers.setObjectField(VolumeMod.volumePanel, "mVolumeIcon", iconView);
				XposedHelpers.setObjectField(VolumeMod.volumePanel, "mVolumeType", typeView);
				XposedHelpers.setObjectField(VolumeMod.volumePanel, "mVolumeHeadSet", headSetView);
				XposedHelpers.setObjectField(VolumeMod.volumePanel, "mVolumeDivider", dividerView);
				XposedHelpers.setObjectField(VolumeMod.volumePanel, "mVolumeProgress", progressView);
				XposedHelpers.setObjectField(VolumeMod.volumePanel, "mActiveStreamIndex", streamVolume);
				
				XposedHelpers.setObjectField(VolumeMod.volumePanel, "mActiveStreamMax", streamMaxVolume);
				XposedHelpers.setObjectField(VolumeMod.volumePanel, "mActiveStreamType", streamId);
				
				XposedHelpers.setIntField(VolumeMod.volumePanel, "mShowedVolume", -1);
				XposedHelpers.callMethod(VolumeMod.volumePanel, "updateMajorProgress");
			}
			
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressView.getLayoutParams();
			// A margin of -17 dp on each side widens the progress view beyond its frame.
			int sidePadding = ViewUtils.dpToPx(VolumeMod.context, -17f);
			lp.leftMargin = sidePadding;
			lp.rightMargin = sidePadding;
			progressView.setLayoutParams(lp);

			// Keyed by stream type, the key addStreamPanel and selectStreamPanel use.
			VolumeMod.streamViews.put(streamId, streamLayout);
		}

		// set the views positions
		if (VolumeMod.ringerPanel) {
			// addStreamPanel hands out positions in call order. This fixed order (ringer,
			// notification, media, alarm, call, Bluetooth) is therefore the left-to-right page
			// order and sets each page's position tag.
			VolumeMod.addStreamPanel(AudioManager.STREAM_RING, panelsLL);
		}
		
		if (VolumeMod.notificationPanel && VolumeMod.unlinkNotificationVolume) {
			VolumeMod.addStreamPanel(AudioManager.STREAM_NOTIFICATION, panelsLL);
		}
		
		if (VolumeMod.mediaPanel) {
			VolumeMod.addStreamPanel(AudioManager.STREAM_MUSIC, panelsLL);
		}
		
		if (VolumeMod.alarmPanel) {
			VolumeMod.addStreamPanel(AudioManager.STREAM_ALARM, panelsLL);
		}
		
		if (VolumeMod.callPanel) {
			VolumeMod.addStreamPanel(AudioManager.STREAM_VOICE_CALL, panelsLL);
		}

		if (VolumeMod.bluetoothPanel) {
			VolumeMod.addStreamPanel(AudioManager.STREAM_BLUETOOTH_SCO, panelsLL);
		}

		XposedHelpers.callMethod(param.thisObject, "prepareAnimators");
		VolumeMod.panelLayout.addView(panelsLL);

		// Scrolls to the stream saved before the loop; if that stream has no page, nothing
		// happens.
		VolumeMod.selectStreamPanel(VolumeMod.activeStreamType);

		((FrameLayout) mView).addView(VolumeMod.panelLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Once mView is stored, a later call on the same panel takes the early return above.
		XposedHelpers.setObjectField(VolumeMod.volumePanel, "mView", mView);

		return null;
	}
}
