/*
 * Draws the visible part of a bitmap, scaled and panned by a ZoomState it observes. setImage and
 * onLayout feed the view and bitmap sizes into an AspectQuotient and notify that object's
 * observers. setZoomState subscribes this view to the state, so each change calls update and
 * redraws. onDraw turns pan and zoom into a source rectangle in bitmap pixels and a destination
 * rectangle in view pixels, clipping both at the bitmap's edges. Nothing is drawn until both a
 * bitmap and a state are set.
 */
package com.quamevan.base.journal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.quamevan.base.journal.utils.zoom.AspectQuotient;
import com.quamevan.base.journal.utils.zoom.ZoomState;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {

	private final Paint paint = new Paint();

	public static final int MAX_IMAGE_WIDTH = 2048;
	public static final int MAX_IMAGE_HEIGHT = 2048;

	private OnTouchReturn onTouchReturnListener;
    private Bitmap bmp;
	private ZoomState currentState;
	private final Rect rectSrc = new Rect();
	private final Rect rectDst = new Rect();
	private final AspectQuotient currentAspectQuotient = new AspectQuotient();

	public ImageZoomView(final Context context) {

		super(context);
		init();
	}

	public ImageZoomView(final Context context, final AttributeSet attrs) {

		super(context, attrs);
		init();
	}

	private void init() {

		// Filtering, anti-aliasing and dithering smooth the bitmap when drawBitmap scales it.
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setDither(true);

	}

	public void setImage(Bitmap bmp) {
		
		// A null bitmap is ignored and the current image stays; clear is the way to drop it.
		if(bmp != null) {
			this.bmp = bmp;
			// Width and height are 0 before the first layout; onLayout later recomputes the
			// quotient with the real size.
			this.currentAspectQuotient.updateAspectQuotient(this.getWidth(), this.getHeight(), this.bmp.getWidth(), this.bmp.getHeight());
			this.currentAspectQuotient.notifyObservers();

			this.invalidate();
		}
	}

	public Boolean hasImage(){
		return (bmp != null);
	}
	
	public void setZoomState(final ZoomState state) {

		// Detaching from the old state stops its changes from redrawing this view. state must not
		// be null.
		if (currentState != null) {
			currentState.deleteObserver(this);
		}
		currentState = state;
		currentState.addObserver(this);

		invalidate();
	}
	
	/**
	 * Recycles the bitmap, so no caller may draw that bitmap afterwards. With the state dropped,
	 * onDraw draws nothing until setZoomState is called again.
	 */
	public void clear() {
		this.currentState = null;
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		this.invalidate();
	}

	public AspectQuotient getAspectQuotient() {

		return currentAspectQuotient;
	}

	@Override    
	protected void onDraw(final Canvas canvas) {        
		
		if (bmp != null && currentState != null) {

			final float aspectQuotient = currentAspectQuotient.get();
			final int viewWidth = this.getWidth();
			final int viewHeight = this.getHeight();
			final int bitmapWidth = bmp.getWidth();
			final int bitmapHeight = bmp.getHeight();
			final float panX = currentState.getPanX();
			final float panY = currentState.getPanY();
			// Each zoom factor is in view pixels per bitmap pixel: the state's zoom for the aspect
			// quotient times the view-to-bitmap size ratio. For example, a 500 px wide bitmap in a
			// 1000 px wide view at state zoom 1 gives zoomX 2. With panX 0.5, the source spans 250
			// - 1000/4 = 0 to 0 + 1000/2 = 500.
			final float zoomX = currentState.getZoomX(aspectQuotient) * viewWidth / bitmapWidth;
			final float zoomY = currentState.getZoomY(aspectQuotient) * viewHeight / bitmapHeight;

			// Setup source and destination rectangles
			rectSrc.left = (int)(panX * bitmapWidth - viewWidth / (zoomX * 2));
			// Vertically, panY is the fraction of bitmap height shown at the view's centre, and
			// the source is viewHeight / zoomY pixels tall.
			rectSrc.top = (int)(panY * bitmapHeight - viewHeight / (zoomY * 2));
			rectSrc.right = (int)(rectSrc.left + viewWidth / zoomX);
			rectSrc.bottom = (int)(rectSrc.top + viewHeight / zoomY);
			// The canvas is the view's own, so the destination starts at its top-left corner.
			rectDst.left = 0;
			rectDst.top = 0;
			rectDst.right = viewWidth;
			rectDst.bottom = viewHeight;
			
			// Adjust source rectangle so that it fits within the source image.
			if (rectSrc.left < 0) {
				// When the source overhangs an edge, the destination shrinks by the overhang times
				// the zoom, so the image keeps its scale and leaves a blank margin. For example, a
				// left edge of -50 at zoomX 2 moves the destination's left edge to 100.
				rectDst.left += -rectSrc.left * zoomX;
				rectSrc.left = 0;
			}
			if (rectSrc.right > bitmapWidth) {
				rectDst.right -= (rectSrc.right - bitmapWidth) * zoomX;
				rectSrc.right = bitmapWidth;
			}
			if (rectSrc.top < 0) {
				rectDst.top += -rectSrc.top * zoomY;
				rectSrc.top = 0;
			}
			if (rectSrc.bottom > bitmapHeight) {
				rectDst.bottom -= (rectSrc.bottom - bitmapHeight) * zoomY;                    
				rectSrc.bottom = bitmapHeight;
			}

			// Draw bitmap
			
			if(!bmp.isRecycled()) {
				// Canvas throws when asked to draw a recycled bitmap, so that case is skipped.
				canvas.drawBitmap(bmp, rectSrc, rectDst, paint);
			}
			
			// The listener fires after every draw that had both a bitmap and a state, not only
			// after touches.
			if(onTouchReturnListener != null)
				onTouchReturnListener.onReturn(this);
				
		}
	}

	@Override    
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    super.onLayout(changed, left, top, right, bottom);
	    if (bmp != null) {
	    	// Layout supplies the real size, so the quotient is recomputed on each layout while a
	    	// bitmap is set.
	    	currentAspectQuotient.updateAspectQuotient(right - left, bottom - top, bmp.getWidth(), bmp.getHeight());
	    	currentAspectQuotient.notifyObservers();
	    }
	}
	
	@Override
	public void update(final Observable observable, final Object data) {
		// Called by the observed ZoomState; it only schedules a redraw.
		this.invalidate();
	}

	public Boolean getEndOfBounds(){
		if (currentState != null && bmp != null) {
			// Float zoom is compared exactly with 1, so only an unzoomed state counts. With no
			// bitmap or no state this reports true.
			return currentState.getZoom() == 1;
		} else {
			return true;
		}
	}

	public void setOnTouchReturnListener(OnTouchReturn onTouchReturnListener) {
		this.onTouchReturnListener = onTouchReturnListener;
	}
	
	public interface OnTouchReturn {
		public void onReturn(ImageZoomView imageZoomView);
	}

}
