package com.synotro.amateurvoetbalapp.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.base.BaseFragmentActivity;
import com.synotro.amateurvoetbalapp.fragments.ChatLiveFragment;

/**
 * Live chat of one match: extras "item" (Match) and "showButtons" (absent means read-only).
 */
public class ChatLiveActivity extends BaseFragmentActivity {

    private static final String MATCH = "item";
    private static final String SHOW_BUTTONS = "showButtons";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain fragment container
        setContentView(R.layout.activity_match_info);

        Bundle extras = getIntent().getExtras();
        if (savedInstanceState == null && extras != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ChatLiveFragment.newInstance((Match) extras.getSerializable(MATCH), extras.getBoolean(SHOW_BUTTONS)))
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
