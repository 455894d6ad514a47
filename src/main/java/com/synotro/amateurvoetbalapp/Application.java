package com.synotro.amateurvoetbalapp;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Application: keeps one analytics tracker per tracker name.
 */
public class Application extends android.app.Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * The first call for a name creates its tracker with the given property id; later calls
     * return that same tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerName, String propertyId) {
        if (!mTrackers.containsKey(trackerName)) {
            mTrackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(propertyId));
        }
        return mTrackers.get(trackerName);
    }
}
