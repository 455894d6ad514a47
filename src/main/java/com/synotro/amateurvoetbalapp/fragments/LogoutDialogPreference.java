/*
 * Adds a preference whose confirmation dialog logs the user out. On the positive button it wipes
 * the app's shared preferences and writes back a fixed set of device, session, push token, club
 * and banner entries. It then opens the login screen and finishes the hosting settings screen.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.synotro.amateurvoetbalapp.activities.LoginActivity;
import com.synotro.amateurvoetbalapp.activities.SettingsActivity;

public class LogoutDialogPreference extends DialogPreference {

    public LogoutDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LogoutDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);

        // The negative button and dismissal leave every setting unchanged.
        if(which == DialogInterface.BUTTON_POSITIVE){
            // Log the user out: delete the settings, keeping only the device and club data

            clearSettings();
        }
    }

    private void clearSettings() {
        // Recreate the shared preferences and clear back to normal state.
        SharedPreferences settings = getContext().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);

        // Each value is read before the clear, which would remove it. A missing string comes back
        // as "" and a missing flag as false, so after the restore those keys exist holding these
        // defaults.
        String device = settings.getString("com.synotro.amateurvoetbalapp.device", "");
        String deviceRegistrationId = settings.getString("com.synotro.amateurvoetbalapp.device.regid", "");
        String session = settings.getString("com.synotro.amateurvoetbalapp.session", "");
        boolean deviceRegistered = settings.getBoolean("com.synotro.amateurvoetbalapp.device.registered", false);
        String clubSettings = settings.getString("com.synotro.amateurvoetballapp.club.settings", "");
        String uniqueIdentifier = settings.getString("com.synotro.amateurvoetbalapp.unique_identifier", "");
        String token = settings.getString("com.synotro.amateurvoetbalapp.push_token", "");
        String banners = settings.getString("com.synotro.amateurvoetballapp.banners", "");

        // delete all settings!
        settings.edit().clear().commit();

        // save back the needed settings
        settings.edit().putString("com.synotro.amateurvoetballapp.club.settings", clubSettings).commit();
        // Each entry uses its own editor and a synchronous commit, so every write is stored before
        // the next one starts.
        settings.edit().putString("com.synotro.amateurvoetbalapp.device", device).commit();
        settings.edit().putString("com.synotro.amateurvoetbalapp.device.regid", deviceRegistrationId).commit();
        settings.edit().putString("com.synotro.amateurvoetbalapp.session", session).commit();
        settings.edit().putBoolean("com.synotro.amateurvoetbalapp.device.registered", deviceRegistered).commit();
        settings.edit().putString("com.synotro.amateurvoetbalapp.unique_identifier", uniqueIdentifier).commit();
        settings.edit().putString("com.synotro.amateurvoetbalapp.push_token", token).commit();
        settings.edit().putString("com.synotro.amateurvoetballapp.banners", banners).commit();

        // Start up a new activity and make sure this one dies out!
        Intent i = new Intent(getContext(), LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The casts that follow need the context to be a SettingsActivity; any other host throws a
        // ClassCastException after the settings have already been cleared.
        getContext().startActivity(i);

        // close the activity when the login starts
        ((SettingsActivity)getContext()).setResult(Activity.RESULT_CANCELED);
        ((SettingsActivity)getContext()).finish();
    }
}
