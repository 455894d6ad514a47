/*
 * Sends a screen-view hit to Google Analytics for the current activity or fragment. It uses the
 * tracking key from the club settings saved in preferences, and sends nothing when no usable key
 * is found.
 */
package com.synotro.amateurvoetbalapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.synotro.amateurvoetbalapp.Application;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static void SendAnalyticsScreen(Activity activity, Fragment fragment) {
        // Get club settings
        SharedPreferences settings = activity.getSharedPreferences(Constants.WBA_CONSTANTS, Context.MODE_PRIVATE);
        JSONObject clubSettingsJson = null;

        // If parsing fails, the error is only printed and clubSettingsJson stays null when it is
        // passed to fromJSON.
        try {
            clubSettingsJson = new JSONObject(settings.getString(Constants.CLUB_SETTINGS, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ClubSettings clubSettings = ClubSettings.fromJSON(clubSettingsJson);

        if (clubSettings != null && !StringUtils.isEmpty(clubSettings.getAnalyticsKey())) {
            Application application = (Application) activity.getApplication();
            Tracker t = application.getTracker(Application.TrackerName.APP_TRACKER, clubSettings.getAnalyticsKey());

            // The screen name is the fragment's simple class name when a fragment is given,
            // otherwise the activity's.
            if (fragment != null) {
                t.setScreenName(fragment.getClass().getSimpleName());
            } else {
                t.setScreenName(activity.getClass().getSimpleName());
            }


            t.send(new HitBuilders.AppViewBuilder().build());
            // Pushes queued hits out now rather than waiting for the periodic dispatch.
            GoogleAnalytics.getInstance(activity.getBaseContext()).dispatchLocalHits();

        }
    }


}
