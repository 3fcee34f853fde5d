package com.quamevan.base.journal.utils.zoom;

import java.util.Observable;

/**
 * What part of the content is shown. Pan is the point of the content at the centre of the view,
 * as a fraction of the content size (0.5, 0.5 is the middle). Zoom 1 fits the whole content in the
 * view. Setters only mark the state changed; callers call notifyObservers when they are done.
 */
public class ZoomState extends Observable {

	private float zoom = 1f;
	private float panX = 0.5f;
	private float panY = 0.5f;

	public float getPanX() {
		return panX;
	}

	public float getPanY() {
		return panY;
	}

	public float getZoom() {
		return zoom;
	}

	public void setPanX(float panX) {
		if (panX != this.panX) {
			this.panX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != this.panY) {
			this.panY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != this.zoom) {
			this.zoom = zoom;
			setChanged();
		}
	}

	/**
	 * Horizontal zoom relative to the view width. Content relatively wider than the view
	 * (aspectQuotient above 1) fills the width at zoom 1; narrower content is shrunk so its height
	 * fits instead.
	 */
	public float getZoomX(float aspectQuotient) {
		return Math.min(zoom, zoom * aspectQuotient);
	}

	/**
	 * Vertical zoom relative to the view height, the counterpart of getZoomX.
	 */
	public float getZoomY(float aspectQuotient) {
		return Math.min(zoom, zoom / aspectQuotient);
	}
}
