/*
 * Drives the volume panel from touch. The first movement past the threshold decides whether a
 * gesture is vertical, and a vertical gesture steps VolumeMod.shownStream up or down through
 * AudioManager. Other touch events keep the panel alive through its resetTimeout, and a touch
 * outside schedules an immediate timeout. Selecting a page switches the shown stream, and
 * scrolling fades and rotates the pages.
 */
package software.fensario.xmiui7;

import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

import de.robv.android.xposed.XposedHelpers;

import software.fensario.gallery.SwipeListener;

/**
 * 
 * SwipeListener implementation for adjusting volume of the shown stream by vertical swipes.
 * 
 */

class SwipeVolumeListener implements SwipeListener {

    final CreatePanelReplacement owner;
	float startX;
	float startY;
	float threshold;
	boolean verticalSwipe;
	boolean detecting;

	SwipeVolumeListener(CreatePanelReplacement owner) {
		this.owner = owner;
		threshold = 20;
		verticalSwipe = false;
		detecting = true;
	}

	@Override
	public void onItemSelected(int position) {
        VolumeMod.showStreamPanel(position);
	}

	@Override
	public void onTouch(MotionEvent event) {
        int flags;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			verticalSwipe = false;
			detecting = true;
			XposedHelpers.callMethod(VolumeMod.volumePanel, "resetTimeout");
			break;
		case MotionEvent.ACTION_MOVE:
			if (verticalSwipe) {
				// Example: startY 100 and current y 55 give 45 / 20 = 2, so direction is +1 and
				// one raise step is made. startY then moves to 55, so the next step needs another
				// 20 pixels; a finger moving up raises the volume.
				int swipe = (int) ((startY - event.getY()) / threshold);
				if (Math.abs(swipe) > 0) {
					startY = event.getY();
					int direction = swipe > 0 ? 1 : -1;
                    flags = (VolumeMod.shownStream == AudioManager.STREAM_RING)
                            ? AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND
                            : AudioManager.FLAG_SHOW_UI;
                    XposedHelpers.setIntField(VolumeMod.volumePanel, "mShowedVolume", -1);
                    VolumeMod.audioManager.adjustStreamVolume(VolumeMod.shownStream, direction, flags);
				}
			} else if (detecting) {
				float xdiff = Math.abs(event.getX() - startX);
				float ydiff = Math.abs(event.getY() - startY);
				// A horizontal lock leaves verticalSwipe false, so no volume changes until the
				// next ACTION_DOWN.
				if (xdiff > ydiff && xdiff > threshold) {
					detecting = false;
				} else if (ydiff > xdiff && ydiff > threshold) {
					verticalSwipe = true;
					detecting = false;
				}
			}
            XposedHelpers.callMethod(VolumeMod.volumePanel, "resetTimeout");
			break;
        case MotionEvent.ACTION_OUTSIDE:
            VolumeMod.scheduleTimeout(0);
            break;
		default:
            XposedHelpers.callMethod(VolumeMod.volumePanel, "resetTimeout");
			break;
		}
	}

	@Override
	public void onScroll(View page, float position) {
        // Example: position 0.5 gives alpha 0.7 and a rotation of 15 degrees; at an absolute
        // position of 1 or more, alpha stays 0.4.
        float alpha = Math.abs(position) < 1.0f ? 1 - 0.6f * Math.abs(position) : 0.4f;
		page.setAlpha(alpha);
		page.setRotationY(30.0f * position);
	}
}
