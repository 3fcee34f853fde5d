/*
 * Multiplies pixel values by the display density stored by config; the factor stays 1 until config
 * runs.
 */
package com.quamevan.common.utils;

import android.content.res.Resources;

public class UnityConverter {

    private static float scaleFactor = 1f;

    private UnityConverter() {
    }

    public static void config(Resources res) {
        scaleFactor = res.getDisplayMetrics().density;
    }

    public static float toDp(float pixel) {
        return pixel * scaleFactor;
    }

    public static float toDp(int pixel) {
        return pixel * scaleFactor;
    }

    public static int toRoundDp(float pixel) {
        // The cast truncates, so 3 at density 1.5 gives 4 from 4.5.
        return (int) (pixel * scaleFactor);
    }

    public static int toRoundDp(int pixel) {
        return (int) (pixel * scaleFactor);
    }
}
