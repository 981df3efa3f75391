/*
 * Holds the shared state of the custom volume panel: the hooked panel and its context, resource
 * ids, the maps between stream types, pages and positions, and the panel options. initWithPrefs
 * loads the options and installs the hooks. VolumePanelInitHook then fills in the panel fields,
 * and CreatePanelReplacement builds the pages through addStreamPanel. selectStreamPanel and
 * showStreamPanel move between the pages. VolumeSettingsReceiver changes the options at runtime
 * and calls refreshPanel.
 */
package software.fensario.xmiui7;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import software.fensario.gallery.PanelLayout;

public class VolumeMod {
	
	static Context context;
	static AudioManager audioManager;
	
	/**
	 * A single receiver instance, registered on the panel's context each time VolumePanelInitHook
	 * runs.
	 */
	static BroadcastReceiver volumeReceiver = new VolumeSettingsReceiver();

	/**
	 * The hooked panel instance, replaced on each construction. scheduleTimeout and refreshPanel
	 * cast it to a Handler.
	 */
	static Object volumePanel;
	/**
	 * The stream type saved when pages are built; it is the target of the scroll after the build.
	 */
	static int activeStreamType;
	static PanelLayout panelLayout;
	
	/**
	 * Maps each stream type (Integer) to the page view inflated for it.
	 */
	static HashMap streamViews;
	/**
	 * Maps each page position, counted from 0 in add order, to its stream type; it is the inverse
	 * of each page's position tag.
	 */
	static HashMap positionStreams;
	static int shownStream;
	
	/**
	 * Resolved by name in VolumePanelInitHook; getIdentifier gives 0 for a name it cannot find.
	 */
	static int bgDrawableId;
	static int progressDrawableId;
	static int dividerId;
	static int typeId;
	static int iconId;
	static int headsetId;
	static int progressId;
	static int layoutRes;
	
	static boolean useVolumePanels;
	static boolean unlinkNotificationVolume;
	/**
	 * Defaults to 3000 both in the preferences and in the settings broadcast.
	 */
	static int panelTimeout;
	
	/**
	 * Flags for which stream pages to build; initWithPrefs and the receiver rebuild all six from a
	 * set of keys.
	 */
	static boolean ringerPanel;
	static boolean notificationPanel;
	static boolean mediaPanel;
	static boolean alarmPanel;
	static boolean callPanel;
	static boolean bluetoothPanel;
	
	/**
	 * Makes the page at a position the one the panel drives. It maps the position to a stream type
	 * and that type to a page, aims the panel's view fields at the page and calls
	 * forceVolumeControlStream with the type. It then retargets every child of mSilentAnimator to
	 * the page's progress view. If either lookup fails, for example position 7 with three pages,
	 * nothing changes.
	 */
	static void showStreamPanel(int position) {
		Integer streamType = (Integer) VolumeMod.positionStreams.get(position);
		
		if (streamType == null) {
			return;
		}

		View streamView = (View) VolumeMod.streamViews.get(streamType);
		
		if (streamView == null) {
			return;
		}
		
		ImageView iconView = (ImageView) streamView.findViewById(iconId);
		TextView typeView = (TextView) streamView.findViewById(typeId);
		ImageView headSetView = (ImageView) streamView.findViewById(headsetId);
		ImageView dividerView = (ImageView) streamView.findViewById(dividerId);
		View progressView = streamView.findViewById(progressId);
		
		// point the panel's fields at this stream's views
		XposedHelpers.setObjectField(VolumeMod.volumePanel, "mVolumeIcon", iconView);
		XposedHelpers.setObjectField(VolumeMod.volumePanel, "mVolumeType", typeView);
		XposedHelpers.setObjectField(VolumeMod.volumePanel, "mVolumeHeadSet", headSetView);
		XposedHelpers.setObjectField(VolumeMod.volumePanel, "mVolumeDivider", dividerView);
		XposedHelpers.setObjectField(VolumeMod.volumePanel, "mVolumeProgress", progressView);
		XposedHelpers.callMethod(VolumeMod.audioManager, "forceVolumeControlStream", streamType);		
		XposedHelpers.setIntField(VolumeMod.volumePanel, "mShowedVolume", streamType);
		
		// retarget the silent animator to this stream's progress view
		AnimatorSet mSilentAnimator = (AnimatorSet) XposedHelpers.getObjectField(VolumeMod.volumePanel, "mSilentAnimator");
		
		if (mSilentAnimator != null) {
			ArrayList<Animator> children = mSilentAnimator.getChildAnimations();
	
			for (int i = 0; i < children.size(); i++) {
				Animator target = children.get(i);
				target.setTarget(progressView);
			}			
		}
		
		// Set last, so shownStream changes only when the panel was actually retargeted.
		VolumeMod.shownStream = streamType;
	}
	
	/**
	 * Scrolls to a stream's page using the position tag from addStreamPanel. A stream with no
	 * page, or a page that was never added, leaves the scroll where it is.
	 */
	static void selectStreamPanel(int streamType) {
		
		View streamView = (View) VolumeMod.streamViews.get(streamType);
		
		if (streamView == null) {
			return;
		}
		
		Integer position = (Integer) streamView.getTag();
		
		if (position != null) {
			VolumeMod.panelLayout.smoothScrollToItem(position);
		}
	}
	
	/**
	 * Appends a stream's page to parent and tags it with the map size taken before insertion, so
	 * the first page added gets 0 and the second gets 1. A stream with no inflated page is skipped
	 * and takes no position, which keeps the positions contiguous.
	 */
	static void addStreamPanel(int streamType, ViewGroup parent) {
		View streamView = (View) VolumeMod.streamViews.get(streamType);
		
		if (streamView != null) {
			parent.addView(streamView);
			Integer position = VolumeMod.positionStreams.size();
			streamView.setTag(position);
			
			VolumeMod.positionStreams.put(position, streamType);
		}
	}
	
	/**
	 * Removes any pending message 5 on the panel and posts a new one after timeout milliseconds,
	 * so only the latest schedule counts. It does nothing before a panel exists.
	 */
	static void scheduleTimeout(int timeout) {
		if (volumePanel == null) {
			return;
		}
		Handler h = (Handler) volumePanel;
		h.removeMessages(5);
		h.sendMessageDelayed( h.obtainMessage(5), timeout );
	}
	
	/**
	 * Replaces any pending message 5 with one posted at once, and any pending message 1 with one
	 * posted after 100 ms.
	 */
	static void refreshPanel() {
		if (volumePanel == null) {
			return;
		}
		Handler h = (Handler) volumePanel;
		h.removeMessages(5);
		h.sendMessageDelayed( h.obtainMessage(5), 0 );
		h.removeMessages(1);
		h.sendMessageDelayed( h.obtainMessage(1), 100 );
	}
	
	/**
	 * Must run before the panel class is constructed, or the constructor hook misses that
	 * construction.
	 */
	protected static void initWithPrefs(XSharedPreferences prefs, XC_LoadPackage.LoadPackageParam lpparam) {
		Class<?> VolumePanel;
		
		XposedBridge.log("xMIUI: ModVolume->init()");
		
		// Re-reads the preference file, so values saved since the object was created are picked
		// up.
		prefs.reload();
		
		useVolumePanels = prefs.getBoolean("pref_cat_volume_use_volume_panels", false);
		unlinkNotificationVolume = prefs.getBoolean("pref_cat_volume_unlink_notification", false);
		panelTimeout = prefs.getInt("pref_cat_volume_panel_timeout", 3000);
		// All six flags are cleared first, so a null set means no pages and unknown keys change
		// nothing.
		ringerPanel = false;
		notificationPanel = false;
		mediaPanel = false;
		alarmPanel = false;
		callPanel = false;
		bluetoothPanel = false;
		
		Set<String> volumePanels = prefs.getStringSet("pref_cat_volume_panels", null);

		if (volumePanels != null) {
			for (String panelKey : volumePanels) {
				if (panelKey.equals("ringer")) {
					ringerPanel = true;
					continue;
				}
				if (panelKey.equals("notification")) {
					notificationPanel = true;
					continue;
				}
				if (panelKey.equals("media")) {
					mediaPanel = true;
					continue;
				}
				if (panelKey.equals("alarm")) {
					alarmPanel = true;
					continue;
				}
				if (panelKey.equals("call")) {
					callPanel = true;
					continue;
				}
				if (panelKey.equals("bluetooth")) {
					bluetoothPanel = true;
				}
			}			
		}
		
		XposedBridge.log("  volume panel timeout = " + panelTimeout);
		XposedBridge.log("  unlink notification volume = "	+ unlinkNotificationVolume);
		XposedBridge.log("  use volume panels = " + useVolumePanels);
		XposedBridge.log("  ringer volume panel = " + ringerPanel);
		XposedBridge.log("  notification volume panel = "	+ notificationPanel);
		XposedBridge.log("  media volume panel = " + mediaPanel);
		XposedBridge.log("  alarm volume panel = " + alarmPanel);
		XposedBridge.log("  call volume panel = " + callPanel);
		XposedBridge.log("  bluetooth volume panel = " + bluetoothPanel);
		
		// The hooks are installed in order inside one try; if a lookup fails, the error is logged
		// and the remaining hooks are not installed.
		try {
			// On API 19 the panel class is taken from a different package than on other releases.
			if (Build.VERSION.SDK_INT == 19) {
				VolumePanel = XposedHelpers.findClass("miui.view.VolumePanel", lpparam.classLoader);
			} else {
				VolumePanel = XposedHelpers.findClass("com.android.systemui.volume.VolumePanel", lpparam.classLoader);
			}
			XposedBridge.hookAllConstructors(VolumePanel, new VolumePanelInitHook());
			
			XposedHelpers.findAndHookMethod(VolumePanel, 
					"createVolumePanel", new CreatePanelReplacement());
			
			XposedHelpers.findAndHookMethod(VolumePanel, 
					"show", new VolumePanelWidthHook());
			
			XposedHelpers.findAndHookMethod(VolumePanel, 
					"isMuted", int.class, new StreamMuteHook());
			
            XposedHelpers.findAndHookMethod(VolumePanel, 
                    "onFreeResources", new ResetStreamHook());
            
            XposedHelpers.findAndHookMethod(VolumePanel, 
                    "resetTimeout", new TimeoutHook());
			
		} catch (Throwable t) {
			XposedBridge.log(t);
		}
	}
}
