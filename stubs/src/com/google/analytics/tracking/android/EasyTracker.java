// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.EasyTracker): one
// process-wide tracker whose activity hooks measure nothing; nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * The application's tracker, with the activity lifecycle hooks each screen calls.
 */
public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	/**
	 * Called from each activity's onStart; pairs with activityStop.
	 */
	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
