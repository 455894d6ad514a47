/*
 * Shows one news item. The News object arrives in the intent extras under "item" and the whole
 * extras bundle is passed to a NewsDetailFragment. The action bar takes the club colours from
 * cached settings and the item's title. The options menu offers share and read actions. It hides
 * "read" when the item has no link. Share sends a plain-text summary, and read opens the link in
 * an external viewer.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.News;
import com.synotro.amateurvoetbalapp.fragments.NewsDetailFragment;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends FragmentActivity implements NewsDetailFragment.OnFragmentInteractionListener {

    /**
     * Set in onCreate and then read by the menu methods, which run after it.
     */
    private News mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        Bundle b = getIntent().getExtras();

        // Only added on first creation; after recreation the fragment manager restores the
        // existing one.
        if (savedInstanceState == null && b != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, NewsDetailFragment.newInstance(b))
                    .commit();
        }

        SharedPreferences settings = this.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);

        // Stays null if the stored club settings are absent or malformed; the action bar then
        // keeps its default look.
        ClubSettings clubSettings = null;
        try {
            JSONObject clubSettingsJSONObject = new JSONObject(settings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Read after the settings block but before the action bar setup, which needs the title.
        mItem = (News) b.getSerializable("item");

        // Configure action bar
        if (clubSettings != null)
            ActionbarConfig.AvaActionBar(this,
                                         clubSettings.getPrimaryAppColor(),
                                         clubSettings.getSecondaryAppColor(),
                                         mItem.getTitle(),
                                         true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Initialize menu
        getMenuInflater().inflate(R.menu.news_detail, menu);

        // An item without a link has nothing for "read" to open, so that entry is hidden.
        if (mItem.getLink() == null) {
            menu.findItem(R.id.read).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.deel) {
            // Example: title "Cup win", app name A and link L give "Cup win", a blank line, then
            // "Gedeeld via A L".
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            String appName = getString(R.string.app_name);
            // The link is appended only when the item has one.
            String shareBody = mItem.getTitle() + "\n\nGedeeld via " + appName + (mItem.getLink() != null ? " " + mItem.getLink() : "");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        } else if (itemId == R.id.read) {
            // Hands the link to whichever app handles ACTION_VIEW for that URI.
            Intent readIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mItem.getLink()));
            startActivity(readIntent);
        } else if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by the fragment listener interface; it does nothing here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
