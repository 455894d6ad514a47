/*
 * Tests the Facebook and Twitter list fragments opened from the drawer of the main screen. Each
 * test signs in through MiscTest, waits for the list's adapter to have rows, taps a row and checks
 * what it shows and which activity or link it opens. Each test then empties the server data, opens
 * a new main screen and expects the "no data" empty view. Twitter requests go to the local
 * ClubServer because the twitter4j REST base URL is set as a system property.
 */
package com.synotro.amateurvoetbalapp.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.synotro.amateurvoetbalapp.activities.NewsDetailActivity;
import com.synotro.amateurvoetbalapp.fragments.FacebookListFragment;
import com.synotro.amateurvoetbalapp.fragments.TwitterListFragment;
import com.synotro.clubserver.ClubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

/** The club's Facebook page and Twitter feeds from the drawer. */
public class FeedsTest extends MiscTest {

    /**
     * An empty feed must have an adapter with zero rows and an empty view that shows the shared
     * "no data" title.
     */
    private void assertNoData(ListFragment feed) throws InterruptedException {
        ListView list = feed.getListView();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(context.getString(R.string.global_no_data_title), ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void facebookListsThePagePostsAndOpensOne() throws Exception {
        signIn();
        MainActivity main = main();
        ListFragment feed = (ListFragment) openFromDrawer(main, R.string.navigation_facebook);
        assertTrue(feed instanceof FacebookListFragment);
        ListView list = rows(feed.getListView());

        // The page has three posts.
        assertEquals(3, list.getAdapter().getCount());
        View row = tap(list, 0);
        assertEquals("Wedstrijd van vandaag", text(row, R.id.row_news_textview_title));
        assertEquals("Het eerste speelt vanmiddag om 14:30 thuis tegen SV Oranje 1.", text(row, R.id.row_player_textview_description));
        // Tapping a post starts NewsDetailActivity. Building that activity from the intent must
        // show the same title and description.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        View shown = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get().getWindow().getDecorView();
        assertEquals("Wedstrijd van vandaag", text(shown, R.id.fragment_news_detail_title));
        assertEquals("Het eerste speelt vanmiddag om 14:30 thuis tegen SV Oranje 1.", text(shown, R.id.fragment_news_detail_description));

        // A page without posts
        state.facebook.add("vvdeclub", new JsonArray());
        assertNoData((ListFragment) openFromDrawer(main(), R.string.navigation_facebook));
    }

    @Test
    public void facebookListKeepsItsPostsWhenItsViewIsRecreated() throws Exception {
        signIn();
        MainActivity main = main();
        ListFragment feed = (ListFragment) openFromDrawer(main, R.string.navigation_facebook);
        rows(feed.getListView());
        // Detaching destroys the list's view and attaching builds it again; the three rows must
        // come back.
        main.getSupportFragmentManager().beginTransaction().detach(feed).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(feed).commitNow();
        assertEquals(3, rows(feed.getListView()).getAdapter().getCount());
    }

    @Test
    public void twitterListsTimelineAndHashtagNewestFirstAndOpensATweet() throws Exception {
        // The system property is set before the list is opened, so twitter4j sends its REST calls
        // to the local server.
        System.setProperty("twitter4j.restBaseURL", ClubServer.BASE_URL + "twitter/1.1/");
        signIn();
        MainActivity main = main();
        ListFragment feed = (ListFragment) openFromDrawer(main, R.string.fragment_twitter_action_bar_title);
        assertTrue(feed instanceof TwitterListFragment);
        ListView list = rows(feed.getListView());

        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are twitter4j Status objects, so their ids give the row order.
            ids.add(((Status) list.getAdapter().getItem(i)).getId());
        }
        // The club's own tweets (9001, 9003) and others' hashtag tweets (9002, 9004); 9005 is in both.
        assertEquals(List.of(9005L, 9005L, 9004L, 9003L, 9002L, 9001L), ids);
        View row = tap(list, 0);
        assertEquals("VV De Club (@vvdeclub)", text(row, R.id.row_twitter_textview_username));
        assertEquals("Vanmiddag 14:30 thuis tegen SV Oranje 1. Kom allen! #vvdeclub", text(row, R.id.row_twitter_textview_content));
        // Only the time is compared, because the date part of the text depends on formatting.
        assertTrue(text(row, R.id.row_twitter_textview_date).endsWith(" 08:00"));
        // Tapping a tweet opens its status URL, built from the id under the "username" path.
        assertEquals("https://twitter.com/username/statuses/9005",
                shadowOf(main).getNextStartedActivity().getData().toString());

        // A club without tweets
        while (state.tweets.size() > 0) {
            state.tweets.remove(0);
        }
        assertNoData((ListFragment) openFromDrawer(main(), R.string.fragment_twitter_action_bar_title));
    }
}
