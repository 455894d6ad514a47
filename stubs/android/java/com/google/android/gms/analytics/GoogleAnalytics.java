/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services analytics,
 * which no registry here serves). It sends nothing: the trackers keep their hits in memory.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Nothing to dispatch: the hits stay with their tracker.
     */
    public void dispatchLocalHits() {
    }
}
