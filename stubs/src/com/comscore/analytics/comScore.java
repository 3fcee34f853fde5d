// Stand-in for the comScore analytics SDK (com.comscore.analytics.comScore): takes the
// configuration and the foreground events, and measures and sends nothing.
package com.comscore.analytics;

import android.content.Context;

/**
 * Static audience-measurement entry point; the app configures it once at start and marks each
 * screen's foreground time.
 */
public class comScore {

	public static void setAppContext(Context context) {
	}

	public static void setCustomerC2(String c2) {
	}

	public static void setPublisherSecret(String secret) {
	}

	/**
	 * Called from each activity's onResume; pairs with onExitForeground.
	 */
	public static void onEnterForeground() {
	}

	public static void onExitForeground() {
	}
}
