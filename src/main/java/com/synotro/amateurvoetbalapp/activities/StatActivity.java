/*
 * Opens match statistics: reads a match and a user uid from the intent extras and hosts a
 * StatFragment built from them.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.base.BaseFragmentActivity;
import com.synotro.amateurvoetbalapp.fragments.StatFragment;

public class StatActivity extends BaseFragmentActivity {

    /**
     * Extras keys the launching intent must use; getExtras reads them.
     */
    private static final String USER_UID = "userUid";
    private static final String MATCH = "item";
    private Match mMatch;
    private String mUserId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat);

        // Must run before the fragment is built; without extras both fields stay null and are
        // passed on as null.
        getExtras();

        // Added only on first creation, since the fragment manager restores the fragment after
        // recreation.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.container, StatFragment.newInstance(mMatch, mUserId)).commit();
        }
        invalidateOptionsMenu();
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mUserId = extras.getString(USER_UID);
            mMatch = (Match)extras.getSerializable(MATCH);
        }
    }

}
