package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for Google Analytics (play-services-analytics is not served): it hands out
 * trackers and takes the activity reports, sending nothing.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
