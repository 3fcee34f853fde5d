// Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric): accepts the kits and starts
// none of them; no report is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Kit registry the Application initialises at start.
 */
public class Fabric {

	public static void with(Context context, Object... kits) {
	}
}
