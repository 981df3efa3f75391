/*
 * Turns a horizontal fling on the owning PanelLayout into a jump of one or more items. The fling
 * speed becomes a travel distance in pixels through a friction and deceleration model scaled by
 * screen density. That distance divided by the item width gives the step, which is at least one
 * and clamped to the item range. The step is written into the layout's activeItem and passed to
 * smoothScrollToItem.
 */
package software.fensario.gallery;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A listener for Panel fling gesture.
 * It provides the swiping logic by computing distance and conforming to scroller-like results.
 */
class FlingListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * The owning PanelLayout.
     */
    final PanelLayout owner;
    private float scrollFriction = ViewConfiguration.getScrollFriction();
    /**
     * The ratio of the two logs is about 2.36, so flingDistance raises the speed term to the
     * positive power decay / (decay - 1), and distance grows faster than speed.
     */
    private float decay = (float) (Math.log(0.78) / Math.log(0.9));
    private float physicalCoeff;

    /**
     * Fling listener constructor, to initialize preliminary values.
     *
     * @param frame   The owning PanelLayout
     * @param context Context used for the display density
     */
    public FlingListener(PanelLayout frame, Context context) {
        owner = frame;
        // density * 160 gives pixels per inch, so the coefficient expresses the inch-based
        // deceleration in pixels.
        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        physicalCoeff = ppi * 386.0878f /* gravity in inches per second squared */
                * 0.84f;
    }

    /**
     * Uses the speed's magnitude, so the distance is positive in both directions. A zero speed
     * would give log(0), which onFling guards against.
     */
    private double logDecayRatio(int velocity) {
        return Math.log(0.35f * Math.abs(velocity)
                / (scrollFriction * physicalCoeff));
    }

    private double flingDistance(int velocity) {
        double l = logDecayRatio(velocity);
        double decelMinusOne = decay - 1.0;
        return scrollFriction * physicalCoeff * Math.exp((decay / decelMinusOne) * l);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            if (!owner.swiping) {
                return true;
            }

            double dis = 0;
            if (velocityX != 0) {
                dis = flingDistance((int) velocityX);
            }

            // swipe left
            if (e1.getX() - e2.getX() > 5 && Math.abs(velocityX) > 300) {
                int prev = owner.activeItem;
                // Example: with itemWidth 200 and dis 450 the layout advances 2 items. Any dis
                // under 200 truncates to 0, and the next check forces a single step.
                owner.activeItem += (int) (dis / owner.itemWidth);

                if (owner.activeItem == prev)
                    owner.activeItem++;
                if (owner.activeItem > owner.count - 1)
                    owner.activeItem = owner.count - 1;
                owner.smoothScrollToItem(owner.activeItem);
                return true;
            }
            // swipe right
            else if (e2.getX() - e1.getX() > 5 && Math.abs(velocityX) > 300) {
                int prev = owner.activeItem;
                owner.activeItem -= (int) (dis / owner.itemWidth);
                if (owner.activeItem == prev)
                    owner.activeItem--;
                if (owner.activeItem < 0)
                    owner.activeItem = 0;
                owner.smoothScrollToItem(owner.activeItem);
                return true;
            }
        } catch (Exception e) {
            Log.e("Fling", "There was an error processing the Fling event:"
                    + e.getMessage());
        }
        // Reached when the movement is 5 px or less, when the speed is 300 or less, and after a
        // caught exception, so the event is reported as not handled.
        return false;
    }
}
