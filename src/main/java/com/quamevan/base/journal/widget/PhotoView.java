/*
 * An ImageZoomView that downloads a photo's image in the background and then shows it with pinch
 * zoom. Callers must call setAppContext, which creates the touch listener, and setPhoto before
 * loadImage. LoadingTask fetches the photo's URL off the main thread. On success, setBitmap
 * connects the zoom control, reset centres the image, and the completion listener is told. Once
 * the image has loaded, loadImage only repeats the completion callback.
 */
package com.quamevan.base.journal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quamevan.base.journal.model.Photo;
import com.quamevan.base.journal.utils.ResourcesManager;
import com.quamevan.base.journal.utils.zoom.DynamicZoomControl;
import com.quamevan.base.journal.utils.zoom.PinchAndZoomListener;

public class PhotoView extends ImageZoomView {

	private Context appContext;
	private Photo photo;
	private PinchAndZoomListener onZoom;
	private DynamicZoomControl zoomControl;
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private OnCompleteListener onCompleteListener;
	private LoadingTask loader;
	private boolean loaded = false;

    public PhotoView(final Context context) {
        super(context);
        this.setLayoutParams(params);
    }
    
    public PhotoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
		this.setLayoutParams(params);
    }
    
    public void loadImage() {
        
    	// loaded turns true only after a successful download, so any call before then, including
    	// one made during or after a failed download, starts another task.
    	if(!this.loaded) {
    		loader = new LoadingTask();
    		loader.execute(photo.getUrl());
    	} else if(onCompleteListener != null) {
    		onCompleteListener.onComplete();
    	}
    }
	
	public void setBitmap(Bitmap bitmap) {
		if(zoomControl != null){
			this.clear();
        	this.setImage(bitmap);
        	this.setZoomState(zoomControl.getZoomState());
        	zoomControl.setAspectQuotient(this.getAspectQuotient());
		} else {
			zoomControl = new DynamicZoomControl();
			// onZoom comes from setAppContext and must exist here. The first bitmap creates the
			// zoom control and installs the touch listener.
			onZoom.setZoomControl(zoomControl);
			this.setImage(bitmap);
			this.setZoomState(zoomControl.getZoomState());
        	this.setOnTouchListener(onZoom);
			zoomControl.setAspectQuotient(this.getAspectQuotient());
		}
	}
	

	public void reset() {
		this.zoomControl.zoom(1, 1, 1);
		this.zoomControl.getZoomState().setPanX(0.5f);
		this.zoomControl.getZoomState().setPanY(0.5f);
		this.zoomControl.getZoomState().setZoom(1f);
		this.zoomControl.stopFling();
		this.zoomControl.getZoomState().notifyObservers();
	}
	
	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public void setAppContext(Context appContext) {
		this.appContext = appContext;
		this.onZoom = new PinchAndZoomListener(this.appContext);
	}

	public Context getAppContext() {
		return appContext;
	}
	
	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	public OnCompleteListener getOnCompleteListener() {
		return onCompleteListener;
	}

	/**
	 * Needs setAppContext first, as onZoom is created there.
	 */
	public void setOnSingleTapListener(PinchAndZoomListener.OnSingleTapListener onSingleTap) {
		this.onZoom.setOnSingleTapListener(onSingleTap);
	}

	protected class LoadingTask extends AsyncTask<String, Integer, Boolean> {

        private Bitmap bmp;
        
        @Override
        protected Boolean doInBackground(String... params) {
        	Boolean result;
        	try {
            	bmp = ResourcesManager.loadImageFromWeb(params[0]);
            	result = true;
            } catch(Exception e) {
            	result = false;
            }
        	return result;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
        	// Runs on the main thread. On failure, loaded stays false and the completion listener
        	// is not called.
        	PhotoView.this.loaded = result;
        	if(result) {
        		PhotoView.this.setBitmap(bmp);
            	// reset after setBitmap so each new image starts centred at zoom 1.
            	PhotoView.this.reset();

            	if(onCompleteListener != null) {
            		onCompleteListener.onComplete();
            	}
        	}
        	super.onPostExecute(result);
        }
    }
    
    public interface OnCompleteListener {
    	public void onComplete();
    }
}
