/*
 * Routes touches between page swiping and the zoomed image on the current page. While that image
 * reports it is scaled, each intercepted event goes straight to the image and the pager does not
 * take the gesture. Otherwise ViewPager decides as usual. The adapter kept by setAdapter supplies
 * the image for the current item.
 */
package com.quamevan.base.journal.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quamevan.base.journal.adapters.GalleryViewerPagerAdapter;
import com.quamevan.common.widgets.TouchImageView;

public class GalleryViewPager extends ViewPager {

	private GalleryViewerPagerAdapter galleryAdapter;
	
	public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Any other adapter type throws ClassCastException here. Until it runs,
		// onInterceptTouchEvent leaves touches to ViewPager.
		galleryAdapter = (GalleryViewerPagerAdapter) adapter;
		super.setAdapter(adapter);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean consume;
		if (galleryAdapter == null) return super.onInterceptTouchEvent(ev);
		TouchImageView current = galleryAdapter.getImageView(getCurrentItem());
		// Returning false leaves the gesture uncaptured by the pager, so dragging a scaled image
		// does not turn the page.
		if (current.isScaled()) { 
			current.onTouchEvent(ev);
			consume = false;
		} else {
			consume = super.onInterceptTouchEvent(ev);
		}
		return consume;
	}
}
