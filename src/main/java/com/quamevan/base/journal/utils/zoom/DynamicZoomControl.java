package com.quamevan.base.journal.utils.zoom;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;
import java.util.Observer;

/**
 * Changes a ZoomState in response to gestures: zooms around a point, pans within the content and
 * lets a released pan glide to a stop. Positions and speeds are fractions of the view size, so
 * the control never needs the view itself; the AspectQuotient supplies the content's shape.
 */
public class DynamicZoomControl implements Observer {

	/** Zoom at rest never goes below this; 1 shows the whole content. */
	private static final float MIN_ZOOM = 1f;
	/**
	 * A zoom released below this returns to MIN_ZOOM. Pagers only swipe at a zoom of exactly 1, so
	 * a pinch that ends a hair above it must not leave the page stuck.
	 */
	private static final float SNAP_ZOOM = 1.05f;
	/** A pinch may shrink past MIN_ZOOM down to this, and returns to MIN_ZOOM when released. */
	private static final float MIN_PINCH_ZOOM = 0.5f;
	private static final float MAX_ZOOM = 8f;
	private static final int FRAME_DELAY = 16;
	/** Share of the fling speed kept from one frame to the next. */
	private static final float FLING_FRICTION = 0.9f;
	/** Below this speed, in view fractions per second, a fling stops. */
	private static final float FLING_STOP_SPEED = 0.01f;

	private final ZoomState zoomState = new ZoomState();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AspectQuotient aspectQuotient;
	private float velocityX;
	private float velocityY;

	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			final float panX = zoomState.getPanX();
			final float panY = zoomState.getPanY();
			pan(velocityX * FRAME_DELAY / 1000f, velocityY * FRAME_DELAY / 1000f);
			// An axis that could not move has hit the content's edge and stops there.
			velocityX = zoomState.getPanX() == panX ? 0 : velocityX * FLING_FRICTION;
			velocityY = zoomState.getPanY() == panY ? 0 : velocityY * FLING_FRICTION;
			if (isMoving()) {
				handler.postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public ZoomState getZoomState() {
		return zoomState;
	}

	/**
	 * Listens to the quotient from now on, so a new view size keeps the pan inside the content.
	 * The previous quotient, if any, is no longer followed.
	 */
	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		if (this.aspectQuotient != null) {
			this.aspectQuotient.deleteObserver(this);
		}
		this.aspectQuotient = aspectQuotient;
		this.aspectQuotient.addObserver(this);
	}

	/**
	 * Multiplies the zoom by f, keeping the content under the view point (x, y) in place. x and y
	 * are fractions of the view size, so (0.5, 0.5) zooms around the centre.
	 */
	public void zoom(float f, float x, float y) {
		final float aq = getAspectQuotient();
		final float prevZoomX = zoomState.getZoomX(aq);
		final float prevZoomY = zoomState.getZoomY(aq);

		zoomState.setZoom(Math.max(MIN_PINCH_ZOOM, Math.min(MAX_ZOOM, zoomState.getZoom() * f)));

		final float newZoomX = zoomState.getZoomX(aq);
		final float newZoomY = zoomState.getZoomY(aq);
		zoomState.setPanX(zoomState.getPanX() + (x - 0.5f) * (1f / prevZoomX - 1f / newZoomX));
		zoomState.setPanY(zoomState.getPanY() + (y - 0.5f) * (1f / prevZoomY - 1f / newZoomY));

		limitPan();
		zoomState.notifyObservers();
	}

	/**
	 * Moves the view over the content by dx, dy fractions of the view size; positive values move
	 * towards the right and bottom of the content. The pan stops at the content's edges.
	 */
	public void pan(float dx, float dy) {
		final float aq = getAspectQuotient();
		zoomState.setPanX(zoomState.getPanX() + dx / zoomState.getZoomX(aq));
		zoomState.setPanY(zoomState.getPanY() + dy / zoomState.getZoomY(aq));
		limitPan();
		zoomState.notifyObservers();
	}

	/**
	 * Ends a gesture. A zoom left below SNAP_ZOOM returns to MIN_ZOOM at once, and the pan goes
	 * on at the given speed (view fractions per second, same direction as pan), slowing down each
	 * frame.
	 */
	public void startFling(float vx, float vy) {
		stopFling();
		if (zoomState.getZoom() < SNAP_ZOOM) {
			zoomState.setZoom(MIN_ZOOM);
			limitPan();
			zoomState.notifyObservers();
		}
		velocityX = vx;
		velocityY = vy;
		if (isMoving()) {
			handler.postDelayed(flingStep, FRAME_DELAY);
		}
	}

	public void stopFling() {
		handler.removeCallbacks(flingStep);
		velocityX = 0;
		velocityY = 0;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The view or content changed shape; the current pan may now show space past an edge.
		limitPan();
		zoomState.notifyObservers();
	}

	private boolean isMoving() {
		return Math.abs(velocityX) > FLING_STOP_SPEED || Math.abs(velocityY) > FLING_STOP_SPEED;
	}

	/**
	 * Without a quotient the content is taken to have the view's shape.
	 */
	private float getAspectQuotient() {
		return aspectQuotient != null ? aspectQuotient.get() : 1f;
	}

	/**
	 * Keeps the pan where the view stays inside the content. An axis where the content is smaller
	 * than the view stays centred.
	 */
	private void limitPan() {
		final float aq = getAspectQuotient();
		final float maxDeltaX = getMaxPanDelta(zoomState.getZoomX(aq));
		final float maxDeltaY = getMaxPanDelta(zoomState.getZoomY(aq));
		zoomState.setPanX(Math.max(0.5f - maxDeltaX, Math.min(0.5f + maxDeltaX, zoomState.getPanX())));
		zoomState.setPanY(Math.max(0.5f - maxDeltaY, Math.min(0.5f + maxDeltaY, zoomState.getPanY())));
	}

	/**
	 * At zoom 2 the view shows half the content, so its centre may go from 0.25 to 0.75: 0.25
	 * either side of the middle.
	 */
	private static float getMaxPanDelta(float zoom) {
		return Math.max(0f, 0.5f * ((zoom - 1) / zoom));
	}
}
