/*
 * Shows one zoomable image page per photo in a ViewPager, downloading each photo with a width
 * parameter of 1280 whenever its page is instantiated. Views are created lazily and cached in an
 * array that runs parallel to the photo list, so getImageView returns the same view the pager
 * shows. A single tap on any page is forwarded to the optional click listener.
 */
package com.quamevan.base.journal.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.base.journal.model.Photo;
import com.quamevan.common.widgets.TouchImageView;
import com.quamevan.common.tasks.LoadImageFromUrl;

import java.util.ArrayList;

public class GalleryViewerPagerAdapter extends PagerAdapter implements TouchImageView.OnSingleTapListener{

	private ArrayList<Photo>photos;
		/**
		 * One slot per photo, filled on first instantiateItem and never cleared by destroyItem, so
		 * a page that comes back reuses its view.
		 */
		private TouchImageView[] photoviews;
		private Context context;
		private View.OnClickListener onClickListener;

		
		
		public View.OnClickListener getOnClickListener() {
			return onClickListener;
		}
		
		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}

		
		public GalleryViewerPagerAdapter(ArrayList<Photo> photos, Context context) {
			this.photos = photos;
			this.context = context;
			// Sized once from the list, so the list must not grow after construction or
			// instantiateItem indexes past the array.
			photoviews = new TouchImageView[photos.size()];
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			if(photoviews[position]==null){
				TouchImageView image = new TouchImageView(context);
				
				image.setTag("view "+position);
				image.setOnSingleTapListener(this);
				
				photoviews[position] = image;
			}

			// A new download starts on every instantiation, even for a cached view, because
			// destroyItem blanks the image.
			LoadImageFromUrl task = new LoadImageFromUrl();
			task.setImageView(photoviews[position]);
			task.execute(photos.get(position).getUrl()+"?w=1280");
			
			container.addView(photoviews[position]);
			return photoviews[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			TouchImageView image = (TouchImageView)object;
			// The view is only blanked, not discarded, since it stays cached in photoviews for
			// reuse.
			image.setImageResource(android.R.color.transparent);
			container.removeView(image);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		public TouchImageView getImageView(int position){
			return photoviews[position];
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == (View)object);
		}

		@Override
		public void onSingleTap() {
			if(onClickListener != null){
				// The listener always receives a null View, so it must not use its argument.
				onClickListener.onClick(null);
			}
		}
		

	}
