/*
 * Single shared registry that maps integer screen ids to activity classes and starts the mapped
 * activity with its transition animation turned off. Callers fill the map through getActivitiesMap
 * before starting any screen.
 */
package com.quamevan.common.utils;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

public class ScreenManager {

    private SparseArray<Class<?>> activitiesMap;
    private static ScreenManager instance;

    private ScreenManager() {
        super();
        activitiesMap = new SparseArray<Class<?>>();
    }

    public void startActivity(Context context, int screenId) {
        // An id with no entry yields a null class.
        Intent i = new Intent(context, activitiesMap.get(screenId));
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(i);
    }

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public SparseArray<Class<?>> getActivitiesMap() {
        return activitiesMap;
    }
}
