package com.quamevan.base.journal.utils.zoom;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Touch listener for a zoomable view: a pinch zooms around the fingers, a drag pans, a quick
 * release lets the pan glide on, and a single tap is reported. setZoomControl must run before
 * touches arrive; until then touches are ignored.
 */
public class PinchAndZoomListener implements View.OnTouchListener {

	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private DynamicZoomControl zoomControl;
	private OnSingleTapListener onSingleTapListener;
	/** The view being touched; pixel distances are turned into fractions of its size. */
	private View view;
	/** Set when the gesture ended in a fling, which already settles the zoom. */
	private boolean flung;

	public PinchAndZoomListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureListener());
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public void setZoomControl(DynamicZoomControl zoomControl) {
		this.zoomControl = zoomControl;
	}

	public void setOnSingleTapListener(OnSingleTapListener onSingleTapListener) {
		this.onSingleTapListener = onSingleTapListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (zoomControl == null) {
			return false;
		}
		view = v;
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A new touch catches a gliding pan where it is.
			flung = false;
			zoomControl.stopFling();
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
			// A slow release only settles the zoom, bringing it back to 1 if it was pinched below.
			zoomControl.startFling(0, 0);
		}
		return true;
	}

	/**
	 * A view that has no size yet turns every distance into 0.
	 */
	private float toFractionX(float pixels) {
		return view.getWidth() > 0 ? pixels / view.getWidth() : 0f;
	}

	private float toFractionY(float pixels) {
		return view.getHeight() > 0 ? pixels / view.getHeight() : 0f;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Not sent after a drag, a pinch or a long press.
			if (onSingleTapListener != null) {
				onSingleTapListener.onSingleTap();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distance is the previous position minus the new one, so the content follows the
			// finger.
			zoomControl.pan(toFractionX(distanceX), toFractionY(distanceY));
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			flung = true;
			zoomControl.startFling(-toFractionX(velocityX), -toFractionY(velocityY));
			return true;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			zoomControl.zoom(detector.getScaleFactor(), toFractionX(detector.getFocusX()),
					toFractionY(detector.getFocusY()));
			return true;
		}
	}

	public interface OnSingleTapListener {
		public void onSingleTap();
	}
}
