/*
 * Process-wide list of open SDK activities, kept in the order they were added.
 */
package com.tencent.tme.biz.common;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK activities that are open, oldest first.
 */
public class ActivityStack {

    /**
     * Copy-on-write, so an add or remove from any thread never disturbs a pass over the list.
     */
    private static final List<Activity> sActivities = new CopyOnWriteArrayList<>();

    public static void add(Activity activity) {
        sActivities.add(activity);
    }

    public static void remove(Activity activity) {
        sActivities.remove(activity);
    }
}
