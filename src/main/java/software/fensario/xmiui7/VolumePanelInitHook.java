/*
 * After each constructor of the panel class, records the new panel and its context and audio
 * manager in VolumeMod. It resolves the layout, view and drawable ids that the custom pages use,
 * and registers the volume settings receiver on the context. Every construction repeats these
 * steps and overwrites the values stored before.
 */
package software.fensario.xmiui7;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

final class VolumePanelInitHook extends XC_MethodHook {

	@Override
	protected void afterHookedMethod(MethodHookParam param) {
		VolumeMod.volumePanel = param.thisObject;
		VolumeMod.context = (Context) XposedHelpers.getObjectField(VolumeMod.volumePanel, "mContext");
		VolumeMod.audioManager = (AudioManager) XposedHelpers.getObjectField(VolumeMod.volumePanel, "mAudioManager");
		
		Resources res = VolumeMod.context.getResources();
		// A full package:type/name string needs no separate type or package argument; an unknown
		// name gives 0.
		VolumeMod.layoutRes = res.getIdentifier("android.miui:layout/volume_adjust", null, null);
		
		VolumeMod.iconId = res.getIdentifier("android.miui:id/volume_icon", null, null);
		VolumeMod.typeId = res.getIdentifier("android.miui:id/volume_type", null, null);
		VolumeMod.dividerId = res.getIdentifier("android.miui:id/volume_divider", null, null);
		VolumeMod.headsetId = res.getIdentifier("android.miui:id/volume_headset", null, null);
		VolumeMod.progressId = res.getIdentifier("android.miui:id/volume_progress", null, null);
		
		VolumeMod.bgDrawableId = res.getIdentifier("android.miui:drawable/ic_audio_bg", null, null);
		VolumeMod.progressDrawableId = res.getIdentifier("android.miui:drawable/ic_audio_progress", null, null);
        
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("software.fensario.xmiui7.MOD_VOLUME_APPLY");
		VolumeMod.context.registerReceiver(VolumeMod.volumeReceiver, intentFilter);
	}

}
