/*
 * Shows the general settings screen from pref_general and routes taps on four of its entries. The
 * follow-team entry opens TeamSetupActivity in support mode when a user is stored in shared
 * preferences; otherwise it asks whether to sign in. Every other entry opens
 * GeneralPreferencesActivity with the tapped key as its content. Accepting the dialog wipes the
 * preferences, keeping only device, session, push and club settings values, then restarts at
 * LoginActivity and finishes the host activity.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.GeneralPreferencesActivity;
import com.synotro.amateurvoetbalapp.activities.LoginActivity;
import com.synotro.amateurvoetbalapp.activities.TeamSetupActivity;
import com.synotro.amateurvoetbalapp.api.model.User;

/**
 * Covers the deprecated PreferenceFragment API and AlertDialog.THEME_HOLO_LIGHT used below.
 */
@SuppressWarnings("deprecation")
public class PreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);

        // Each key must exist in pref_general as a PreferenceScreen; a missing key leaves null and
        // the listener calls below fail.
        PreferenceScreen followTeams = (PreferenceScreen) findPreference(getString(R.string.preference_followteam));
        PreferenceScreen terms = (PreferenceScreen) findPreference(getString(R.string.preference_web_terms));
        PreferenceScreen privacy = (PreferenceScreen) findPreference(getString(R.string.preference_web_privacy));
        PreferenceScreen disclaimer = (PreferenceScreen) findPreference(getString(R.string.preference_web_disclaimer));

        followTeams.setOnPreferenceClickListener(this);
        terms.setOnPreferenceClickListener(this);
        privacy.setOnPreferenceClickListener(this);
        disclaimer.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Stays false only when the sign-in dialog is shown instead of opening a screen.
        boolean handled = false;
        if (preference.getKey().equals(getString(R.string.preference_followteam))) {
            SharedPreferences prefs = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
            // A null result means no user is stored, which is the case that leads to the sign-in
            // dialog.
            User user = new Gson().fromJson(prefs.getString("com.synotro.amateurvoetbalapp.user", ""), User.class);
            if(user == null) {
                showContinuedWithoutLoginAlertDialog();
            } else {
                Intent intent = new Intent(getActivity(), TeamSetupActivity.class);
                // The support extra tells TeamSetupActivity the user is choosing teams to follow.
                intent.putExtra("support", true);
                startActivity(intent);
                handled = true;
            }
        } else {
            final Intent intent = new Intent(getActivity(), GeneralPreferencesActivity.class);
            // Passing the key lets one activity serve terms, privacy and disclaimer, choosing its
            // page from the content extra.
            intent.putExtra("content", preference.getKey());
            startActivity(intent);
            handled = true;
        }

        return handled;
    }

    private void showContinuedWithoutLoginAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

        alertDialog.setPositiveButton(getString(R.string.global_yes_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Get application settings
                final SharedPreferences settings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);

                //Get data that has to be saved
                String device = settings.getString("com.synotro.amateurvoetbalapp.device", "");
                // Every kept value is read before the clear below, which would otherwise erase it;
                // absent keys come back as their defaults and are written back that way.
                String deviceIdentifier = settings.getString("com.synotro.amateurvoetbalapp.device.regid", "");
                String sessionToken = settings.getString("com.synotro.amateurvoetbalapp.session", "");
                boolean isRegistered = settings.getBoolean("com.synotro.amateurvoetbalapp.device.registered", false);
                String clubSettings = settings.getString("com.synotro.amateurvoetballapp.club.settings", "");
                String uniqueIdentifier = settings.getString("com.synotro.amateurvoetbalapp.unique_identifier", "");
                String registrationID = settings.getString("com.synotro.amateurvoetbalapp.push_token", "");

                //delete all information
                settings.edit().clear().commit();

                // Add the content that should be saved
                settings.edit().putString("com.synotro.amateurvoetballapp.club.settings", clubSettings).commit();
                // Each value uses its own editor and a synchronous commit, so all of them are
                // stored before LoginActivity starts.
                settings.edit().putString("com.synotro.amateurvoetbalapp.device", device).commit();
                settings.edit().putString("com.synotro.amateurvoetbalapp.device.regid", deviceIdentifier).commit();
                settings.edit().putString("com.synotro.amateurvoetbalapp.session", sessionToken).commit();
                settings.edit().putBoolean("com.synotro.amateurvoetbalapp.device.registered", isRegistered).commit();
                settings.edit().putString("com.synotro.amateurvoetbalapp.unique_identifier", uniqueIdentifier).commit();
                settings.edit().putString("com.synotro.amateurvoetbalapp.push_token", registrationID).commit();

                Intent i = new Intent(getActivity(), LoginActivity.class);
                // Clearing the task (which needs a new task) makes LoginActivity the only activity
                // left, so back cannot return to the settings.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

                // Tells whatever started the host activity that it ended without a result.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        }).setNegativeButton(getString(R.string.global_no_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Close dialog
                dialog.dismiss();
            }
        }
        ).
                setMessage(getString(R.string.continued_without_login_error_message)).
                setTitle(getString(R.string.continued_without_login_error_title)).
                show();

    }
}
