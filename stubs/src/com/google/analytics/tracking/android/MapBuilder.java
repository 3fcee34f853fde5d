// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.MapBuilder): builds
// hit parameter maps for Tracker.send.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder of one hit's parameters.
 */
public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	private MapBuilder set(String key, String value) {
		map.put(key, value);
		return this;
	}

	/**
	 * A screen view; the screen name comes from the tracker's "&cd" field.
	 */
	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
