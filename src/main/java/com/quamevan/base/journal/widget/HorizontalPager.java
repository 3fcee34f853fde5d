package com.quamevan.base.journal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows its children side by side, each as wide and tall as the pager, one screen at a time. A
 * horizontal swipe moves to the neighbouring screen; a swipe shorter than half a screen and too
 * slow to count as a fling returns to the screen it started on. The listener hears about a new
 * screen as soon as the pager heads for it, before the slide has finished.
 */
public class HorizontalPager extends ViewGroup {

	/** Swipe speed, in dp per second, that turns the page even when it moved less than half. */
	private static final int SNAP_VELOCITY_DP = 500;
	private static final int SNAP_DURATION = 300;

	private final Scroller scroller;
	private final int touchSlop;
	private final int snapVelocity;
	private VelocityTracker velocityTracker;
	private OnScreenSwitchListener onScreenSwitchListener;
	private int currentScreen = 0;
	private boolean scrollEnabled = true;
	private boolean dragging = false;
	private float downX;
	private float downY;
	private float lastMotionX;
	/** Width of the last layout, to notice size changes. */
	private int laidOutWidth = -1;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		snapVelocity = (int) (SNAP_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		this.onScreenSwitchListener = onScreenSwitchListener;
	}

	/**
	 * While a slide is running this is already the screen it is heading for.
	 */
	public int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Moves to the screen, sliding there when animate is true and jumping otherwise. Out of range
	 * values go to the first or last screen. The listener is told if the screen changes.
	 */
	public void setCurrentScreen(int screen, boolean animate) {
		if (animate) {
			snapToScreen(screen);
		} else {
			screen = limitScreen(screen);
			scroller.forceFinished(true);
			scrollTo(screen * getWidth(), 0);
			switchTo(screen);
		}
	}

	/**
	 * When disabled, swipes no longer turn the page and go to the children instead; a zoomed
	 * child uses this to pan. A slide already running still finishes.
	 */
	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		final int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			child.layout(i * width, 0, i * width + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		// Screens set before the first layout, or at another width, are put back in view.
		if (width != laidOutWidth) {
			laidOutWidth = width;
			scroller.forceFinished(true);
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Takes the touch away from the children once it moves sideways more than the touch slop and
	 * more than it moves up or down.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return dragging;
	}

	/**
	 * Also gets touches no child took. A touch released without a swipe counts as a click on the
	 * pager.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackVelocity(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			if (dragging) {
				final int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
				final int scrollX = (int) (getScrollX() + lastMotionX - ev.getX());
				scrollTo(Math.max(0, Math.min(maxScroll, scrollX)), 0);
				lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				settle((int) velocityTracker.getXVelocity());
			} else {
				performClick();
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				settle(0);
			}
			endTouch();
			break;
		}
		return true;
	}

	/**
	 * Fed from both touch methods, so the moves seen before the pager took the touch count too.
	 */
	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A gesture whose end went to a child leaves old moves behind.
			velocityTracker.clear();
		}
		velocityTracker.addMovement(ev);
	}

	/**
	 * A slide still running jumps to its end, so the new touch starts from a whole screen.
	 */
	private void startTouch(MotionEvent ev) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
			scrollTo(scroller.getFinalX(), 0);
		}
		downX = ev.getX();
		downY = ev.getY();
		lastMotionX = downX;
		dragging = false;
	}

	private void checkStartDrag(MotionEvent ev) {
		if (!dragging && scrollEnabled) {
			final float dx = Math.abs(ev.getX() - downX);
			final float dy = Math.abs(ev.getY() - downY);
			if (dx > touchSlop && dx > dy) {
				dragging = true;
				lastMotionX = ev.getX();
			}
		}
	}

	/**
	 * Ends a swipe. A fling goes to the screen on the side the finger came from (a fling to the
	 * right shows the screen to the left of the view's left edge); otherwise the screen covering
	 * most of the view wins.
	 */
	private void settle(int velocityX) {
		final int width = getWidth();
		if (width == 0) {
			return;
		}
		if (velocityX > snapVelocity) {
			snapToScreen(getScrollX() / width);
		} else if (velocityX < -snapVelocity) {
			snapToScreen(getScrollX() / width + 1);
		} else {
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void snapToScreen(int screen) {
		screen = limitScreen(screen);
		final int delta = screen * getWidth() - getScrollX();
		scroller.forceFinished(true);
		scroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
		invalidate();
		switchTo(screen);
	}

	private int limitScreen(int screen) {
		return Math.max(0, Math.min(screen, getChildCount() - 1));
	}

	private void switchTo(int screen) {
		if (screen != currentScreen) {
			currentScreen = screen;
			if (onScreenSwitchListener != null) {
				onScreenSwitchListener.onScreenSwitched(screen);
			}
		}
	}

	public interface OnScreenSwitchListener {
		public void onScreenSwitched(int screen);
	}
}
