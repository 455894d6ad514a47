/*
 * Shows the details of one match in a MatchInfoFragment, passing the launching intent's extras
 * straight through to the fragment. It then reads the cached club settings JSON from the app's
 * private preferences and uses the club colours to style the action bar, which has a back arrow.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.fragments.MatchInfoFragment;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchInfoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_info);

        Bundle b = getIntent().getExtras();

        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // first creation; with no extras no fragment is added at all.
        if (savedInstanceState == null && b != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MatchInfoFragment.newInstance(b))
                    .commit();
        }

        SharedPreferences settings = this.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
        ClubSettings clubSettings = null;
        try {
            JSONObject clubSettingsJSONObject = new JSONObject(settings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the stored settings are missing or not valid JSON, clubSettings is still null here
        // and the action bar keeps its default look.
        if (clubSettings != null)
            ActionbarConfig.AvaActionBar(this,
                    clubSettings.getPrimaryAppColor(),
                    clubSettings.getSecondaryAppColor(),
                    "Wedstrijd-info",
                    true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow closes this screen; the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
