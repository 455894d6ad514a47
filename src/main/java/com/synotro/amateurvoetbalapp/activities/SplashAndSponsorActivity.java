/*
 * Runs the start screen. It registers the device for push messages and with the API, fetches club
 * settings and sponsor banners, and then shows a sponsor image before moving on. onCreate starts
 * three tasks at once: device registration, the club settings request and the banner request.
 * Banners are cached in preferences. When the club settings arrive, a 3-second SplashHandler shows
 * the sponsor, and the image-load callback schedules a second SplashHandler that opens the next
 * screen. The next screen is MainActivity for a logged-in user who has chosen a team, and
 * LoginActivity otherwise. A local broadcast for completed push registration re-runs
 * registerDevice so that the device is stored again with the newest token.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.net.dao.ClubDAO;
import com.synotro.amateurvoetbalapp.net.dao.DeviceDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashAndSponsorActivity extends Activity implements UrlImageViewCallback {

    private static final String TAG = "SplashAndSponsorActivity";
    private ViewFlipper mViewFlipper;
    private ImageView mSponsorImage;
    /**
     * Filled by the club settings response, or from the preferences cache in showSponsor; onLoaded
     * reads it for the click URL.
     */
    private ClubSettings mClubSettings;

    // GCM BEGIN
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            registerDevice();
        }
    };
    private Context mContext;
    private SharedPreferences mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_and_sponsor);
        // Must come first: registerDevice reads mSettings, which this sets.
        bindResources();
        // Set before registerDevice, which uses it for the content resolver and the DAO.
        mContext = this;

        // Register broadcast receiver
        registerReceiver();
        // This first run stores the device with whatever push token is already saved, possibly
        // none.
        registerDevice();


        mViewFlipper.setInAnimation(this, android.R.anim.fade_in);
        mViewFlipper.setOutAnimation(this, android.R.anim.fade_out);

        // Initialize Preferences
        PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);
        GCMRegistrar.register(this, getString(R.string.google_cloud_app_id));

        // Retrieve settings
        ClubDAO clubDAO = new ClubDAO(this);
        clubDAO.getClub(getString(R.string.public_api_key), new ResponseHandler<ClubSettings>() {
            @Override
            public void responseReceived(ClubSettings item) {
                mClubSettings = item;
                // Set delay for sponsor viewing
                Handler handler = new Handler();
                // After 3000 ms the sponsor is shown; the next screen follows only after the image
                // loads or fails, so the splash lasts at least 6 seconds.
                handler.postDelayed(new SplashHandler(false), 3000);
            }
        });
        // Retrieve sponsor banners
        clubDAO.getBanners(getString(R.string.public_api_key), new ResponseHandler<JSONArray>() {
            @Override
            public void responseReceived(JSONArray response) {
                super.responseReceived(response);
                // A null response keeps the previously cached banners.
                if (response != null) {
                    // Store response in shared preferences
                    mSettings.edit().putString("com.synotro.amateurvoetballapp.banners", response.toString()).commit();
                }
            }

        });
    }


    private void bindResources() {
        mViewFlipper = (ViewFlipper) findViewById(R.id.splash_screen_viewflipper);
        mSponsorImage = (ImageView) findViewById(R.id.splash_screen_sponsor_image);
        mSettings = this.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
    }

    @Override
    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
        // A null bitmap means the image did not load; the flipper still advances and the splash
        // moves on without the sponsor.
        if (loadedBitmap != null) {
            imageView.setImageBitmap(loadedBitmap);
            // Child 1 of the flipper is shown, using the fade animations set in onCreate.
            mViewFlipper.setDisplayedChild(1);

            // The sponsor image is made clickable only when the club gives a click URL.
            if (mClubSettings.getCommercialClickUrl() != null) {
                mSponsorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(
                                        mClubSettings.getCommercialClickUrl())));
                    }
                });
            }

            // Set delay for sponsor viewing
            Handler handler = new Handler();
            handler.postDelayed(new SplashHandler(true), 3000);
        } else {
            // With no bitmap the next activity follows after the same delay.
            mViewFlipper.setDisplayedChild(1);
            // Set delay for sponsor viewing
            Handler handler = new Handler();
            handler.postDelayed(new SplashHandler(true), 3000);
        }
    }

    /**
     * Runnable for post response delay
     */
    private class SplashHandler implements Runnable {

        /**
         * false means show the sponsor, true means open the next screen.
         */
        boolean nextActivity = false;
        /**
         * first parameter = true => next activity,
         *                 = false => show sponsor
         * @param nextActivity
         */
        private SplashHandler(boolean nextActivity) {
            this.nextActivity = nextActivity;
        }

        public void run() {
            if (!this.nextActivity) {
                showSponsor();
            } else {
                nextActivity();
            }
        }
    }

    private void nextActivity() {
        SharedPreferences settings = this.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
        // Launch activity for user who has already logged in
        if (!settings.getString("com.synotro.amateurvoetbalapp.user", "").equals("") &&
                settings.getBoolean("com.synotro.amateurvoetbalapp.team.selection", false)) {
            startActivity(new Intent(SplashAndSponsorActivity.this, MainActivity.class));
        } else {
            // Launch login activity
            startActivity(new Intent(SplashAndSponsorActivity.this, LoginActivity.class));
        }
        // Removes the splash screen from the back stack, so back does not return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Falls back to the cached club settings when the network response has not arrived; with
     * neither, the next activity opens without a sponsor.
     */
    private void showSponsor() {
        // Retrieve club settings
        if (mClubSettings == null) {
            try {
                // If nothing is cached or it does not parse, mClubSettings stays null and the
                // splash moves on without a sponsor.
                JSONObject clubSettingsJSONObject = new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
                mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // No settings from either the network or the cache means no sponsor, so the splash moves
        // on straight away.
        if (mClubSettings == null) {
            nextActivity();
            return;
        }

        Utils.SendAnalyticsScreen(this, null);

        // The image URL is the base URL plus the club's image path, with any "app_dev.php/"
        // segment removed; this activity receives the load result in onLoaded.
        UrlImageViewHelper.setUrlDrawable(mSponsorImage,
                (getString(R.string.base_url) + mClubSettings.getCommercialImage()).replace("app_dev.php/", ""),
                this);
    }

    // GCM BEGIN

    private void registerReceiver() {
        // Register local broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("com.synotro.amateurvoetbalapp.registration_completed"));
    }

     /**
     * Register device
     */
    private void registerDevice() {
        Gson g = new Gson();
        SharedPreferences settings =  this.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);

        String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The Android ID is stored and then read back, so uniqueIdentifier holds the same value.
        settings.edit().putString("com.synotro.amateurvoetbalapp.unique_identifier", android_id).commit();
        String uniqueIdentifier = settings.getString("com.synotro.amateurvoetbalapp.unique_identifier", null);
        String registrationId = settings.getString("com.synotro.amateurvoetbalapp.push_token", null);

        // Save device in local storage
        Device device = new Device();
        device.setPushEnabled(true);
        if (!StringUtils.isEmpty(uniqueIdentifier)) {
            device.setUniqueIdentifier(uniqueIdentifier);
        }
        if (!StringUtils.isEmpty(registrationId)) {
            device.setToken(registrationId);
        }
        String myTeamJSONString = mSettings.getString("com.synotro.amateurvoetballapp.my.team", "");
        if (!StringUtils.isEmpty(myTeamJSONString)) {
            Team myTeam = new Gson().fromJson(myTeamJSONString, Team.class);
            if (myTeam != null) {
                device.setTeamUid(myTeam.getUid());
            }
        }

        // Stored locally before the API call, so the device record exists even if the request
        // never succeeds.
        settings.edit().putString("com.synotro.amateurvoetbalapp.device", g.toJson(device, Device.class)).commit();

        // Register device with the API
        DeviceDAO deviceDao = new DeviceDAO(mContext);

        ResponseHandler<Session> responseHandler = new ResponseHandler<Session>() {
            @Override
            public void responseReceived(Session session, int code) {
                SharedPreferences settings = mContext.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
                // Marked as registered on every response, whether or not a session came back.
                settings.edit().putBoolean("com.synotro.amateurvoetbalapp.device.registered", true).commit();
                Gson gson = new Gson();
                if (session != null) {
                    settings.edit().putString("com.synotro.amateurvoetbalapp.session", gson.toJson(session, Session.class)).commit();
                }
            }
        };
        deviceDao.createDevice(device, responseHandler);
    }
    // GCM END
}
