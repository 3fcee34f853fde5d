/*
 * An ImageView that downloads an image by URL on a background AsyncTask and shows an animated
 * spinner until the image arrives. The task can crop the image to the view's layout size and round
 * its corners, depending on the view's flags. load() cancels any task still running and records
 * the URL, so asking for the same URL again (ignoring case) starts nothing. On failure the view
 * either hides itself or shows an error drawable. The scale type read in the constructors is
 * restored once a bitmap is shown.
 */
package com.quamevan.base.journal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quamevan.base.journal.R;
import com.quamevan.base.journal.utils.ImageManager;
import com.quamevan.common.utils.ImageHelper;
import com.quamevan.common.utils.UnityConverter;

public class WebImageView extends ImageView {

	private static final String TAG = "WebImageView";

	private LoadImageTask loader;
	private String current;
	/**
	 * Read in each constructor because the spinner forces CENTER, and onPostExecute restores this
	 * value when a bitmap is shown.
	 */
	private ImageView.ScaleType currentScaleType;

	private boolean cached = true;
	private boolean roundCorners = true;
	private boolean cropOnTop = true;
	private boolean autoHide = true;

	public WebImageView(Context context) {
		super(context);
		this.currentScaleType = this.getScaleType();
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.currentScaleType = this.getScaleType();
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.currentScaleType = this.getScaleType();
	}

	public void load(String imageUrl) {
		// current is set as soon as the task starts, so a repeat call with the same URL does
		// nothing, whether the first load is still running or has already finished.
		if(imageUrl != null && !imageUrl.equalsIgnoreCase(current)) {
			if (loader != null) {
				// A cancelled AsyncTask does not get onPostExecute, so an old request can't
				// overwrite the image of the newer one.
				loader.cancel(true);
			}
			loader = new LoadImageTask();
			loader.execute(imageUrl);
			current = imageUrl;
		}
	}

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public boolean isRoundCorners() {
		return roundCorners;
	}

	public void setRoundCorners(boolean roundCorners) {
		this.roundCorners = roundCorners;
	}

	public boolean isCropOnTop() {
		return cropOnTop;
	}

	public void setCropOnTop(boolean cropOnTop) {
		this.cropOnTop = cropOnTop;
	}

	public boolean isAutoHide() {
		return autoHide;
	}

	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}

	private class LoadImageTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected void onPreExecute() {
			setScaleType(ScaleType.CENTER);
			setImageResource(R.anim.wheel);
			// The cast works only while R.anim.wheel is an animation-list; setVisible(false, true)
			// restarts it from its first frame before start().
			AnimationDrawable anim = (AnimationDrawable) getDrawable();
			anim.setVisible(false,true);
			anim.start();
			setVisibility(VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				String url = params[0];

				Bitmap image = ImageManager.getInstance().getImage(url);
				if (isCancelled() || image == null) {
					return null;
				}

				if(cropOnTop){
					// Runs on the worker thread and takes the target size from the view's layout
					// params, not from the measured size.
					image = ImageHelper.cropOnTop(image, getLayoutParams().width, getLayoutParams().height);
				}

				if(roundCorners){
					image = ImageHelper.getRoundedCornerBitmap(image, UnityConverter.toRoundDp(6));
				}
				return image;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null && !isCancelled()) {
				setScaleType(currentScaleType);
				setImageBitmap(result);
			} else if (result == null && !isCancelled()) {
				if(autoHide){
					setVisibility(GONE);
				}else{
					setImageResource(R.drawable.ic_erro);
				}
			}

			super.onPostExecute(result);
		}

	}

}
