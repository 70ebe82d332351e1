/*
 * Stand-in for Google Analytics v3's EasyTracker. Analytics is a hosted service, not rebuilt here:
 * the hits and activity calls are written to the log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
    private static final String TAG = "EasyTracker";
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /**
     * Only logs; the real one sends a screen hit.
     */
    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop " + activity.getClass().getName());
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, "send " + params);
    }
}
