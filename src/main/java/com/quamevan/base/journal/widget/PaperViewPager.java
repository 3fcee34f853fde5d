/*
 * While the current page's image is scaled, it receives each intercepted touch and the pager
 * leaves the gesture alone; otherwise ViewPager decides as usual.
 */
package com.quamevan.base.journal.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quamevan.base.journal.adapters.PaperViewerPagerAdapter;

public class PaperViewPager extends ViewPager {

	private PaperViewerPagerAdapter pagerAdapter;
	
	public PaperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Any other adapter type throws ClassCastException here.
		pagerAdapter = (PaperViewerPagerAdapter) adapter;
		super.setAdapter(adapter);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean consume;
		// pagerAdapter is set only by setAdapter, so touches must not reach this pager before an
		// adapter is set.
		com.quamevan.common.widgets.TouchImageView current = pagerAdapter.getImageView(getCurrentItem());
		if (current.isScaled()) { 
			current.onTouchEvent(ev);
			consume = false;
		} else {
			consume = super.onInterceptTouchEvent(ev);
		}
		return consume;
	}
}
