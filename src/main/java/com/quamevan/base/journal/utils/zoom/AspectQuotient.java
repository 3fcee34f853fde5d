package com.quamevan.base.journal.utils.zoom;

import java.util.Observable;

/**
 * Ratio between the content's aspect and the view's aspect. A 1000x500 bitmap in a 500x500 view
 * gives 2: the content is twice as wide, relative to its height, as the view. Observers only hear
 * about it when a call to notifyObservers follows a change.
 */
public class AspectQuotient extends Observable {

	private float aspectQuotient = 1f;

	public float get() {
		return aspectQuotient;
	}

	/**
	 * Sizes of zero or less are ignored and the previous value is kept, so a view that has not
	 * been laid out yet does not break the quotient.
	 */
	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth,
			float contentHeight) {
		if (viewWidth <= 0 || viewHeight <= 0 || contentWidth <= 0 || contentHeight <= 0) {
			return;
		}
		final float value = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		if (value != aspectQuotient) {
			aspectQuotient = value;
			setChanged();
		}
	}
}
