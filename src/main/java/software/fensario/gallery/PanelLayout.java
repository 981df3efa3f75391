/*
 * Horizontal scroll view that treats its LinearLayout child as a row of equal-width items and
 * keeps the active item centered. On layout it pads the row with item-wide Space views, measures
 * the width and scrolls to activeItem. Touch handling decides whether a drag is horizontal and
 * lets the scroll view follow it. On release or fling it snaps to a whole item; FlingListener
 * edits activeItem directly for flings. The SwipeListener gets every touch, a selection callback
 * and per-child offsets while drawing.
 */
package software.fensario.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Space;

public class PanelLayout extends HorizontalScrollView {
	public PanelLayout(Context context) {
		this(context, null, 0);
	}

	public PanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.gestureDetector = new GestureDetector(new FlingListener(this, this.getContext()));
	}

	Context context;

	float halfItem;
	float touchStartX, touchStartY;

	SwipeListener listener;
	/**
	 * Starts at -1, so the first selection is reported, even when it is item 0.
	 */
	int lastNotified = -1;

	LinearLayout container;

	int activeItem = -1;
	int count;

	float itemWidth;
	float viewWidth;
	float centerX;
	float thirdWidth;

	float centerOffset;

	private boolean tracking;
	boolean swiping;
	/**
	 * Movement in pixels that a touch must exceed before it counts as a horizontal swipe or a
	 * vertical drag.
	 */
	private static float threshold = 20f;
	private GestureDetector gestureDetector;

	void notifyIfChanged() {
		if (activeItem != lastNotified) {
			lastNotified = activeItem;
			if (listener != null)
				listener.onItemSelected(activeItem);
		}
	}

	void scrollToItem(int i) {
		activeItem = i;
		// The leading spacer fills the first itemWidth, so item i's left edge sits at itemWidth *
		// (i + 1). Subtracting centerX - centerOffset puts that item's center at the view center.
		// Example: width 200, view 1000, item 3 gives 800 - 400 = 400.
		scrollTo((int) (itemWidth * (i + 1) - (centerX - centerOffset)), 0);
		notifyIfChanged();
	}

	public void smoothScrollToItem(int i) {
		// Before the first layout only remember the item
		if (activeItem < 0) {
			activeItem = i;
			return;
		}

		activeItem = i;
		smoothScrollTo((int) (itemWidth * (i + 1) - (centerX - centerOffset)), 0);
		notifyIfChanged();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (!(child instanceof LinearLayout)) {
			return super.drawChild(canvas, child, drawingTime);
		} else {
			final float scrollX = getScrollX();
			for (int i = 0; i < container.getChildCount(); i++) {
				View v = container.getChildAt(i);
				// f is 0 when the child is centered and changes by 1 per item width of scroll.
				// Spacers are included, and only children within two items of center are reported.
				final float nx = centerX + scrollX - v.getLeft() - centerOffset;

				float f = nx / itemWidth;
				if (f >= -2 && f <= 2 && listener != null) {
					listener.onScroll(v, f);
				}
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	public int getActiveItem()
	{
		return activeItem;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			View v = getChildAt(0);
			if (v == null)
				return;
			if (!(v instanceof LinearLayout))
				return;

			container = (LinearLayout) v;
			if (container.getChildCount() == 0)
				return;

			v = container.getChildAt(0);
			// pad both ends with item-wide spacers so the first and last items can be centered
			if (!(v instanceof Space)) {
				count = container.getChildCount();
				itemWidth = v.getMeasuredWidth();
				LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams((int) itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				Space space = new Space(context);
				container.addView(space, 0, lay);

				space = new Space(context);
				container.addView(space, container.getChildCount(), lay);
			} else {
				// Spacers already in place mean a repeat layout, so they are left out of count and
				// item 1 supplies the width.
				count = container.getChildCount() - 2;
				itemWidth = container.getChildAt(1).getMeasuredWidth();
			}

			centerOffset = itemWidth / 2;
			halfItem = itemWidth / 2;

			viewWidth = this.getMeasuredWidth();
			centerX = viewWidth / 2;
			thirdWidth = viewWidth / 3;
		}

		// Unless an early return skipped it, this runs on every layout. The first time it jumps to
		// item 0 without animation; later it re-centers the current item.
		if (activeItem < 0)
			scrollToItem(0);
		else
			smoothScrollToItem(activeItem);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		container.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = true;
		if (listener != null)
			listener.onTouch(event);
		// The detector sees events only while swiping. When it consumes one, such as a fling
		// handled by FlingListener, the switch below is skipped.
		if (!swiping || !gestureDetector.onTouchEvent(event)) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The detector needs the down event as the start of a later fling.
					gestureDetector.onTouchEvent(event);
					swiping = false;
					tracking = true;
					touchStartX = event.getX();
					touchStartY = event.getY();
					flag = super.onTouchEvent(event);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// UP and CANCEL never reach the scroll view, and swiping stays true until the
					// next ACTION_DOWN.
					if (swiping) {
						float off = touchStartX - event.getX();

						// A release less than half an item from the start snaps back. Otherwise
						// the offset is truncated to whole items, with at least one step: at
						// itemWidth 200, off 150 moves 1 item and off 450 moves 2.
						if (Math.abs(off) < centerOffset) {
							smoothScrollToItem(activeItem);
							break;
						}
						int delta = (int) (off / itemWidth);
						int prev = activeItem;
						activeItem += delta;

						if (activeItem == prev) {
							if (off > 0)
								activeItem++;
							else
								activeItem--;
						}
						// cap item bounds
						if (activeItem > count - 1)
							activeItem = count - 1;
						if (activeItem < 0)
							activeItem = 0;
						smoothScrollToItem(activeItem);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (swiping) {
						flag = super.onTouchEvent(event);
					} else {
						if (tracking) {
							// Direction is decided once, by the larger distance from the touch
							// start. A vertical result clears tracking, so later moves are
							// consumed without scrolling this view.
							float seX = Math.abs(event.getX() - touchStartX);
							float seY = Math.abs(event.getY() - touchStartY);

							// X Swipe
							if (seX > seY && seX > threshold) {
								swiping = true;
								tracking = false;
								flag = super.onTouchEvent(event);
							} else if (seY > seX && seY > threshold)
								tracking = false;
						}
					}
					break;
				default:
					flag = super.onTouchEvent(event);
					break;
			}
		}
		return flag;
	}

	public void setListener(SwipeListener listener) {
		this.listener = listener;
	}
}
