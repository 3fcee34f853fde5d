// Stand-in for the Smart AdServer SDK (com.smartadserver.library.SmartAdServerAd): requests no
// ad from anywhere; init only labels the placeholder banner.
package com.smartadserver.library;

import android.content.Context;

/**
 * Loads one banner placement (site, page, format) into a SmartAdServerAdBannerView.
 */
public class SmartAdServerAd {

	/**
	 * master is "M" for the page's master call; target and listener may be null.
	 */
	public void init(SmartAdServerAdBannerView banner, Context context, String siteId, String pageId,
			String formatId, String master, String target, Object listener) {
		banner.setText("Ad");
	}
}
