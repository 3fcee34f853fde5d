// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics): registered with
// Fabric.with and reports no crash anywhere.
package com.crashlytics.android;

/**
 * Crash-reporting kit handed to Fabric.with.
 */
public class Crashlytics {
}
