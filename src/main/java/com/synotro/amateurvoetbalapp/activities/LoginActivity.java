package com.synotro.amateurvoetbalapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by the splash when nobody is logged in and by every logout. The user signs in or
 * registers by e-mail (LoginEmailActivity, then team setup), or goes on as a visitor to the main
 * screen.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Button emailButton = (Button) findViewById(R.id.activity_login_button_email);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, LoginEmailActivity.class), 0);
            }
        });

        Button continueButton = (Button) findViewById(R.id.activity_login_button_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        });

        SharedPreferences settings = getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Activity.MODE_PRIVATE);
        try {
            JSONObject clubSettingsJSONObject = new JSONObject(settings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            ClubSettings clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);

            ActionbarConfig.AvaActionBar(this,
                    clubSettings.getPrimaryAppColor(),
                    clubSettings.getSecondaryAppColor(),
                    getString(R.string.app_name), false);
            emailButton.setBackgroundColor(Color.parseColor(clubSettings.getPrimaryAppColor()));
            emailButton.setTextColor(Color.parseColor(clubSettings.getSecondaryAppColor()));
            continueButton.setBackgroundColor(Color.parseColor(clubSettings.getSecondaryAppColor()));
            continueButton.setTextColor(Color.parseColor(clubSettings.getPrimaryAppColor()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoginEmailActivity returns RESULT_CANCELED both after a sign-in (it has stored the user
        // and opened team setup) and on back, so the stored user tells the two apart.
        SharedPreferences settings = getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Activity.MODE_PRIVATE);
        if (!settings.getString("com.synotro.amateurvoetbalapp.user", "").equals("")) {
            finish();
        }
    }

}
