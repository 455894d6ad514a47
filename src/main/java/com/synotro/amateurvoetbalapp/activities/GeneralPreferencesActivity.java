package com.synotro.amateurvoetbalapp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.fragments.GeneralPreferencesFragment;

/**
 * Hosts GeneralPreferencesFragment (terms, privacy or disclaimer page) for the preference key
 * in extra "content"; PreferenceActivity cannot host a support fragment.
 */
public class GeneralPreferencesActivity extends FragmentActivity {

    private static final String CONTENT = "content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain fragment container
        setContentView(R.layout.activity_match_info);

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString(CONTENT, getIntent().getStringExtra(CONTENT));
            Fragment fragment = new GeneralPreferencesFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
