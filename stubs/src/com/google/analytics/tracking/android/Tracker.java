// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.Tracker): keeps the
// fields set on it and builds each hit, but sends nothing anywhere.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the fields (such as "&cd", the screen name) that go with every hit sent after they are
 * set.
 */
public class Tracker {

	private final Map<String, String> fields = new HashMap<String, String>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	/**
	 * The hit's own parameters win over the fields set on the tracker; the hit is then dropped.
	 */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
	}
}
