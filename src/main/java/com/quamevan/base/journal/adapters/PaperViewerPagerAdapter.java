/*
 * Pages through full-size edition page images read from a ZipFile, one zoomable view per page,
 * cached in an array and reused when a page returns. Each instantiation starts a fresh load from
 * the zip, because destroyItem recycles the view's bitmap when the page leaves. destroy does the
 * same for every cached view at once and empties the array. A single tap on any page is forwarded
 * to the click listener with a null view.
 */
package com.quamevan.base.journal.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.base.journal.model.TabletsPage;
import com.quamevan.base.journal.tasks.LoadImageFromZipFile;
import com.quamevan.common.widgets.TouchImageView;

import java.util.ArrayList;
import java.util.zip.ZipFile;

public class PaperViewerPagerAdapter extends PagerAdapter implements TouchImageView.OnSingleTapListener{

	private ArrayList<TabletsPage> pages;
	private TouchImageView[] pageviews;
	private Context context;
	private View.OnClickListener onClickListener;
	
	private ZipFile file;
	
	public PaperViewerPagerAdapter(ArrayList<TabletsPage> pages, ZipFile file, Context context) {
		this.pages = pages;
		this.context = context;
		this.file = file;
		
		// Sized once from the list, so the list must not grow afterwards.
		pageviews = new TouchImageView[pages.size()];
	}
	
	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		if(pageviews[position]==null){
			TouchImageView image = new TouchImageView(context);
			
			image.setTag("view "+position);
			image.setOnSingleTapListener(this);
			
			pageviews[position] = image;
		}
		
		LoadImageFromZipFile task = new LoadImageFromZipFile();
		task.setFile(file);
		task.setImageView(pageviews[position]);
		// Loads the page's full image entry rather than its thumbnail.
		task.execute(pages.get(position).getImage());
		
		container.addView(pageviews[position]);
		return pageviews[position];
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == (View)object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		TouchImageView view = (TouchImageView)object;
		
		try {
			// A drawable that is not a BitmapDrawable makes this cast throw; the catch then only
			// clears the view, so no bitmap is recycled.
			BitmapDrawable bitmapDrawable = (BitmapDrawable)view.getDrawable();
			Bitmap bitmap = null;
			if(bitmapDrawable != null){
				bitmap = bitmapDrawable.getBitmap();
			}
			
			// The drawable is detached before recycle so the view is never left drawing a recycled
			// bitmap.
			view.setImageDrawable(null);
			if(bitmap != null){
				bitmap.recycle();
			}
			System.gc();
		} catch (Exception e) {
			view.setImageDrawable(null);
		}
		
		container.removeView(view);
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public void onSingleTap() {
		if(onClickListener != null){
			onClickListener.onClick(null);
		}
	}
	
	public TouchImageView getImageView(int position){
		return pageviews[position];
	}
	
	/**
	 * Recycles every cached bitmap and nulls each slot, so it must run only once the pager no
	 * longer shows these views; a later instantiateItem builds fresh views.
	 */
	public void destroy(){
		for (int i = 0; i < pageviews.length; i++) {
			TouchImageView view = pageviews[i];
			if(view != null){
				// This cast has no catch here, so a non-bitmap drawable throws ClassCastException
				// out of destroy.
				BitmapDrawable bitmapDrawable = (BitmapDrawable)view.getDrawable();
				Bitmap bitmap = null;
				if(bitmapDrawable != null){
					bitmap = bitmapDrawable.getBitmap();
				}
				
				view.destroyDrawingCache();
				view.setImageDrawable(null);
				if(bitmap != null){
					bitmap.recycle();
				}
			}
			pageviews[i] = null;
		}
	}
}
