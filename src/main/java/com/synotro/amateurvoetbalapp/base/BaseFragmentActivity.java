/*
 * Sets up every activity built on it with an indeterminate progress spinner and club colours on
 * the action bar. onCreate reads the club settings JSON from the app's private preferences and
 * keeps the parsed ClubSettings for subclasses. It then styles the action bar: the up arrow is
 * shown, the logo is hidden, the background takes the primary colour and the title takes the
 * secondary colour.
 */
package com.synotro.amateurvoetbalapp.base;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.api.model.ClubSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Opened in onCreate on the same preferences file the fragments read, so subclasses can use it
     * from their own onCreate after calling super.
     */
    protected SharedPreferences mSharedPreferences;

    /**
     * Stays null when the stored settings are missing or are not valid JSON.
     */
    protected ClubSettings mClubSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so subclasses should
        // call setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        mSharedPreferences = getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
        JSONObject clubSettingsJSONObject;
        try {
            // An empty or missing entry is not valid JSON, so it throws JSONException and the
            // catch leaves mClubSettings null.
            clubSettingsJSONObject = new JSONObject(mSharedPreferences.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If mClubSettings is null the action bar keeps its default colours.
        applyClubColorToActionBar();
    }

    private void applyClubColorToActionBar() {

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (mClubSettings != null)
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mClubSettings.getPrimaryAppColor())));

        // Looks up the platform's internal id of the action bar title view; the lookup returns 0
        // when the id does not exist, and the title is then left unstyled.
        int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if(actionBarTitle > 0){
            TextView titleTextview = (TextView) findViewById(actionBarTitle);
            if(titleTextview != null && mClubSettings != null){
                // Both colour strings must be in a form Color.parseColor accepts, such as
                // "#RRGGBB".
                titleTextview.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
                titleTextview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }

    }
}
