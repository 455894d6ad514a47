/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Play services analytics): records
 * the screen names of the hits sent through it in memory instead of sending them.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private String mScreenName;
    private final List<String> mSentScreenNames = new ArrayList<String>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * A hit goes out with the screen name set at the time; that name is what is recorded.
     */
    public synchronized void send(Map<String, String> params) {
        mSentScreenNames.add(mScreenName);
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    /**
     * The screen name of every hit sent so far, oldest first.
     */
    public synchronized List<String> getSentScreenNames() {
        return new ArrayList<String>(mSentScreenNames);
    }
}
