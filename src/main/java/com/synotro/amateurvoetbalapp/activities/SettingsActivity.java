/*
 * Shows the app's preference screen and pushes a change in the push-notification setting to the
 * server. onCreate puts a PreferencesFragment into the content area and listens for changes in the
 * default shared preferences. It styles the action bar from the club settings cached in the app's
 * private preferences. When the push key changes, the stored device is rebuilt with the current
 * team, user and push flag, then sent through ApiDevice. The pending device is kept in mDevice
 * until onRequestComplete; only an HTTP 200 reply shows a toast and writes that device back to the
 * private preferences.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.api.net.ApiDevice;
import com.synotro.amateurvoetbalapp.api.net.ApiRequest;
import com.synotro.amateurvoetbalapp.api.parse.TeamParser;
import com.synotro.amateurvoetbalapp.fragments.GeneralPreferencesFragment;
import com.synotro.amateurvoetbalapp.fragments.PreferencesFragment;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        ApiRequest.Callback, Preference.OnPreferenceClickListener {

    /**
     * The app's private preferences, which hold the device, user, team and club settings; the
     * listener watches the default preferences, which are a different store.
     */
    private SharedPreferences mAppPreferences;
    /**
     * The device most recently sent to the API; onRequestComplete persists this object.
     */
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();

        // Register listeners
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(this);

        this.mAppPreferences = this.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
        // Configure action bar
        try {
            JSONObject clubSettingsJSONObject = new JSONObject(mAppPreferences.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            ClubSettings clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
            ActionbarConfig.AvaActionBar(this,
                    clubSettings.getPrimaryAppColor(),
                    clubSettings.getSecondaryAppColor(),
                    getResources().getString(R.string.global_settings_title),
                    true);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    // [START callback]
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the push toggle triggers a server update; every other preference change is ignored
        // here.
        if (key.equals("com.synotro.amateurvoetballapp.push.notification.enabled")) {
            // Retrieve device
            Device device = new Gson()
                    .fromJson(mAppPreferences.getString("com.synotro.amateurvoetbalapp.device", ""), Device.class);
            // Retrieve account
            User user = new Gson()
                    .fromJson(mAppPreferences.getString("com.synotro.amateurvoetbalapp.user", ""), User.class);

            // If the stored team is missing or does not parse, the device keeps whatever team uid
            // it had when it was stored.
            try {
                Team myTeam = new TeamParser().getItem(new JSONObject(mAppPreferences.getString("com.synotro.amateurvoetballapp.my.team", "")));
                device.setTeamUid(myTeam.getUid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Assumes a device was stored earlier; a missing one gives null here and this throws.
            // A visitor (no user stored) saves the device without a user.
            device.setUserUid(user != null ? user.getUid() : null);
            // Defaults to true when the key has no value yet.
            boolean pushEnabled = sharedPreferences.getBoolean("com.synotro.amateurvoetballapp.push.notification.enabled", true);
            device.setPushEnabled(pushEnabled);

            ApiDevice apiDevice = new ApiDevice(getString(R.string.base_url));
            apiDevice.addCallback(this);
            apiDevice.create(device);
            mDevice = device;
        }
    }
    // [END callback]

    @Override
    public void onRequestComplete(Response response) {
        // Any other status shows nothing and leaves the stored device as it was.
        if (response.getCode() == HttpURLConnection.HTTP_OK) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.global_settings_saved_title),
                    Toast.LENGTH_LONG)
                    .show();

            // Saving device
            mAppPreferences.edit().putString("com.synotro.amateurvoetbalapp.device",
                    new Gson().toJson(mDevice, Device.class)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Returning by the back key always reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only GeneralPreferencesFragment may be loaded by name into this activity; every other
        // name is refused.
        if (GeneralPreferencesFragment.class.getName().equals(fragmentName)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false leaves click handling to the preference's default behaviour.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // RESULT_OK is set only for the back arrow, but the activity finishes for any selected
        // item.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
