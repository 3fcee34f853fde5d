package com.quamevan.phone.base;

import android.graphics.Typeface;

/**
 * Static configuration of the app, set once per process by the Application (JSCMobile) before any
 * activity is created and read by the screens and widgets.
 */
public class AppConfiguration {

	/** Which journal's paywall layout and texts the screens use (e.g. "JSC"). */
	public static String PAYWALL_CALLER;
	public static boolean PAYWALL_ACTIVE;
	public static boolean SUBSCRIBERS_ACTIVE;
	/** The tab bar shows the extra section (buttons_bar_extra) when set. */
	public static boolean EXTRA_SECTION;
	/** The offline alert is shown once per process; the home screen clears this after showing it. */
	public static boolean CONN_CHECK = true;
	public static Typeface GEORGIA;
	/** Weather icons, read with the feed's icon number minus one. */
	public static final int[] WEATHER_ICONS = { R.drawable.w1, R.drawable.w2, R.drawable.w3, R.drawable.w4,
			R.drawable.w5, R.drawable.w6, R.drawable.w7, R.drawable.w8 };
}
