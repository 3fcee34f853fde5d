// Stand-in for the Smart AdServer SDK banner (com.smartadserver.library.SmartAdServerAdBannerView):
// a plain grey placeholder box; no ad is fetched or shown.
package com.smartadserver.library;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * The banner view screens put in their layout (as a list header); SmartAdServerAd.init fills it.
 */
public class SmartAdServerAdBannerView extends TextView {

	private static final int HEIGHT_DP = 50;

	public SmartAdServerAdBannerView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.DKGRAY);
		int height = (int) (HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		// List-header params, since the screens add the banner as a ListView header.
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}
}
