/*
 * Tests the ad area of the main screen, read from the R.id.adview container of the Facebook list
 * opened from the drawer. A banner stored at startup is shown as an image that opens its link.
 * Without stored banners a LigAdView web ad loads instead, and some resource loads in it count as
 * clicks that open LigAdBrowser, whose menu items and home button are exercised. The last test
 * checks that screen names reach the analytics tracker only once the club settings carry an
 * analytics key.
 */
package com.synotro.amateurvoetbalapp.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.selvalor.android.adframework.LigAdBrowser;
import com.selvalor.android.adframework.LigAdView;
import com.synotro.amateurvoetbalapp.Application;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/** Banners, the fallback ad and screen analytics (the ad request encoder: JSONUtilityTest). */
public class AdsTest extends MiscTest {

    /**
     * Returns the ad container of the Facebook list, which is used here as an ordinary list
     * screen.
     */
    private ViewGroup facebookAdView(MainActivity main) {
        return openFromDrawer(main, R.string.navigation_facebook).getView().findViewById(R.id.adview);
    }

    @Test
    public void listScreenShowsTheStoredBannerOfItsTypeAndATapOpensItsLink() throws Exception {
        signIn();
        // The link is set on the server's news banner before startApp, so the stored banner
        // carries it.
        state.banners.getAsJsonObject("news").addProperty("link", "http://localhost/news-sponsor.html");
        startApp(); // stores the banner sets
        MainActivity main = main();
        ViewGroup ad = facebookAdView(main);

        // The banner is the container's first child, and its image arrives asynchronously.
        ImageView image = (ImageView) ad.getChildAt(0);
        waitFor(() -> image.getDrawable() != null);
        // A click on the container must start a view intent for the banner's link.
        ad.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://localhost/news-sponsor.html", open.getDataString());
    }

    @Test
    public void withoutBannersTheFallbackAdLoadsAndAnAdClickOpensLigAdBrowser() {
        signIn();
        MainActivity main = main();
        // Without startApp no banner sets are stored, so the first child is the fallback web ad
        // with its fixed URL.
        WebView ad = (LigAdView) facebookAdView(main).getChildAt(0);
        assertEquals("http://a.selvalor.com/?ids=54699", shadowOf(ad).getLastLoadedUrl());

        // A resource of another host is no ad click
        shadowOf(ad).getWebViewClient().onLoadResource(ad, "http://cdn.example.com/pixel.png");
        assertNull(shadowOf(main).getNextStartedActivity());
        // A resource on the r.selvalor.com host counts as an ad click and starts LigAdBrowser.
        shadowOf(ad).getWebViewClient().onLoadResource(ad, "http://r.selvalor.com/click?id=7");
        Intent click = shadowOf(main).getNextStartedActivity();
        assertEquals(LigAdBrowser.class.getName(), click.getComponent().getClassName());
        // A non-null resolveActivity shows that the browser activity is declared for the app.
        assertNotNull("declared", context.getPackageManager().resolveActivity(click, 0));

        LigAdBrowser browser = Robolectric.buildActivity(LigAdBrowser.class, click).setup().get();
        // The browser's only content is a web view that loads the click URL.
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://r.selvalor.com/click?id=7", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://r.selvalor.com/click?id=7");
        RoboMenu menu = new RoboMenu(browser);
        browser.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(12)).click();
        // Menu item 12 opens the current URL in an outside view.
        assertEquals("http://r.selvalor.com/click?id=7", shadowOf(browser).getNextStartedActivity().getDataString());
        ((RoboMenuItem) menu.findItem(11)).click();
        // Item 11 starts an intent that wraps a send intent in EXTRA_INTENT, as a chooser does,
        // with the URL as its text.
        Intent mail = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("http://r.selvalor.com/click?id=7", mail.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(browser).clickMenuItem(android.R.id.home);
        // The home button finishes the browser.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void browserItemBeforeThePageFinishesOpensTheAdUrl() {
        // The browser is started directly with the URL extra and no page finishes loading, yet
        // item 12 must still open that URL.
        Intent click = new Intent(context, LigAdBrowser.class).putExtra("com.selvalor.sdk.URL_MESSAGE", "http://r.selvalor.com/click?id=7");
        LigAdBrowser browser = Robolectric.buildActivity(LigAdBrowser.class, click).setup().get();
        RoboMenu menu = new RoboMenu(browser);
        browser.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(12)).click();
        assertEquals("http://r.selvalor.com/click?id=7", shadowOf(browser).getNextStartedActivity().getDataString());
    }

    @Test
    public void screensAreRecordedOnlyWithAnAnalyticsKey() throws Exception {
        // The tracker is fetched with key UA-1 before the first start, whose club settings have no
        // analytics key, so nothing is sent.
        Tracker tracker = ((Application) context).getTracker(Application.TrackerName.APP_TRACKER, "UA-1");
        signIn();
        startApp();
        facebookAdView(main());
        assertEquals(List.of(), tracker.getSentScreenNames());

        // The start fetches the club settings, now with a key
        state.club.addProperty("analytics_key", "UA-1");
        // After a start with the key, three screens are recorded in the order they were shown:
        // splash, start and the Facebook list.
        startApp();
        facebookAdView(main());
        assertEquals(List.of("SplashAndSponsorActivity", "StartFragment", "FacebookListFragment"), tracker.getSentScreenNames());
    }
}
