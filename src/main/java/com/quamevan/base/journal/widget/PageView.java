/*
 * An ImageZoomView that fills its parent's width and adds pinch-zoom touch handling for a page
 * bitmap. The first initPage creates a DynamicZoomControl and a PinchAndZoomListener, installs the
 * listener for touches, and links the control's state with this view's aspect quotient. Later
 * calls reuse those objects and clear the old bitmap first. A single-tap listener can be set
 * before or after initPage.
 */
package com.quamevan.base.journal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quamevan.base.journal.model.TabletsPage;
import com.quamevan.base.journal.utils.zoom.DynamicZoomControl;
import com.quamevan.base.journal.utils.zoom.PinchAndZoomListener;

public class PageView extends ImageZoomView {

	private PinchAndZoomListener.OnSingleTapListener onSingleTap;
	private PinchAndZoomListener onZoom;
	private DynamicZoomControl zoomControl;
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private TabletsPage page;

    public PageView(final Context context) {
        super(context);
        this.setLayoutParams(params);
    }
    
    public PageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
		this.setLayoutParams(params);
    }

	public void initPage(Context context, Bitmap bitmap) {
		if(zoomControl != null){
			// clear recycles the previous bitmap, so a bitmap passed here must not also be shown
			// elsewhere.
			this.clear();
        	this.setImage(bitmap);
        	this.setZoomState(zoomControl.getZoomState());
        	zoomControl.setAspectQuotient(this.getAspectQuotient());
			if (onSingleTap != null) {
				onZoom.setOnSingleTapListener(onSingleTap);
			}
		} else {
			zoomControl = new DynamicZoomControl();
			onZoom = new PinchAndZoomListener(context);
			onZoom.setZoomControl(zoomControl);
			if (onSingleTap != null) {
				onZoom.setOnSingleTapListener(onSingleTap);
			}
			this.setImage(bitmap);
			this.setZoomState(zoomControl.getZoomState());
        	this.setOnTouchListener(onZoom);
			zoomControl.setAspectQuotient(this.getAspectQuotient());
		}
	}

	/**
	 * Needs an earlier initPage, since zoomControl is null until then. It centres the pan at 0.5,
	 * sets zoom 1, stops any fling, and then notifies observers so the view redraws.
	 */
	public void reset() {
		this.zoomControl.zoom(1, 1, 1);
		this.zoomControl.getZoomState().setPanX(0.5f);
		this.zoomControl.getZoomState().setPanY(0.5f);
		this.zoomControl.getZoomState().setZoom(1f);
		this.zoomControl.stopFling();
		this.zoomControl.getZoomState().notifyObservers();
	}

	/**
	 * Drops references only; the bitmap stays until clear runs. A later initPage builds new zoom
	 * objects.
	 */
	public void destroy() {
		this.page = null;
		this.zoomControl = null;
		this.onZoom = null;
		this.params = null;
	}
	
	public void setOnSingleTapListener(PinchAndZoomListener.OnSingleTapListener onSingleTap) {
		this.onSingleTap = onSingleTap;
		if (onZoom != null) {
			onZoom.setOnSingleTapListener(this.onSingleTap);	
		}
	}

	public TabletsPage getPage() {
		return page;
	}
	public void setPage(TabletsPage page) {
		this.page = page;
	}
}
