/*
 * Opens the screen for posting a message about a match. onCreate reads the stored user and the
 * cached club settings from the app's private preferences, and reads the match uid and match
 * object from the intent extras. It then styles the action bar with the club colours and puts a
 * PostMessageFragment, built from those colours, the match data and the user, into the content
 * container. If the club settings JSON does not parse, neither the action bar nor the fragment is
 * set up.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.base.BaseFragmentActivity;
import com.synotro.amateurvoetbalapp.fragments.PostMessageFragment;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseFragmentActivity {

    /**
     * Extras keys the launching intent must use; they are read in getMatch.
     */
    private static final String ARG_MATCH_ITEM = "item";
    private static final String ARG_MATCH_UID = "matchUid";

    private String mMatchUid;
    private Match mMatchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        SharedPreferences appSettings = getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
        // Gson returns null for the empty default, so with no stored user a null user is handed to
        // the fragment.
        User user = new Gson().fromJson(appSettings.getString("com.synotro.amateurvoetbalapp.user", ""), User.class);

        // Must run before the fragment is built, since it fills mMatchUid and mMatchItem; without
        // extras both stay null and are passed on as null.
        getMatch();

        JSONObject clubSettingsJSONObject = null;
        try {
            clubSettingsJSONObject = new JSONObject(appSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            ClubSettings clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
            ActionbarConfig.AvaActionBar(this,
                    clubSettings.getPrimaryAppColor(),
                    clubSettings.getSecondaryAppColor(),
                    "Plaats bericht",
                    true);
            // replace rather than add, so a fragment restored into the container after recreation
            // is swapped out and only one remains.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_message_content,
                            PostMessageFragment.newInstance(
                                    clubSettings.getPrimaryAppColor(),
                                    clubSettings.getSecondaryAppColor(),
                                    mMatchUid,
                                    user,
                                    mMatchItem))
                    .commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getMatch() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mMatchUid = extras.getString(ARG_MATCH_UID);
            mMatchItem = (Match)extras.getSerializable(ARG_MATCH_ITEM);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The back arrow finishes the activity; the item still goes to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
