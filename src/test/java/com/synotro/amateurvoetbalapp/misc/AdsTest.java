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

import com.evvario.mraid.adview.ContentManager;
import com.evvario.mraid.adview.JSONUtility;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvalor.android.adframework.LigAdBrowser;
import com.selvalor.android.adframework.LigAdView;
import com.synotro.amateurvoetbalapp.Application;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Issue 13: banners, the fallback ad, screen analytics and the ad request encoder. */
public class AdsTest extends MiscTest {

    private ViewGroup facebookAdView(MainActivity main) {
        return openFromDrawer(main, R.string.navigation_facebook).getView().findViewById(R.id.adview);
    }

    @Test
    public void listScreenShowsTheStoredBannerOfItsTypeAndATapOpensItsLink() throws Exception {
        signIn();
        state.banners.getAsJsonObject("news").addProperty("link", "http://localhost/news-sponsor.html");
        startApp(); // stores the banner sets
        MainActivity main = main();
        ViewGroup ad = facebookAdView(main);

        ImageView image = (ImageView) ad.getChildAt(0);
        waitFor(() -> image.getDrawable() != null);
        ad.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://localhost/news-sponsor.html", open.getDataString());
    }

    @Test
    public void withoutBannersTheFallbackAdLoadsAndAnAdClickOpensLigAdBrowser() {
        signIn();
        MainActivity main = main();
        WebView ad = (LigAdView) facebookAdView(main).getChildAt(0);
        assertEquals("http://a.selvalor.com/?ids=54699", shadowOf(ad).getLastLoadedUrl());

        // A resource of another host is no ad click
        shadowOf(ad).getWebViewClient().onLoadResource(ad, "http://cdn.example.com/pixel.png");
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(ad).getWebViewClient().onLoadResource(ad, "http://r.selvalor.com/click?id=7");
        Intent click = shadowOf(main).getNextStartedActivity();
        assertEquals(LigAdBrowser.class.getName(), click.getComponent().getClassName());
        assertNotNull("declared", context.getPackageManager().resolveActivity(click, 0));

        LigAdBrowser browser = Robolectric.buildActivity(LigAdBrowser.class, click).setup().get();
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://r.selvalor.com/click?id=7", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://r.selvalor.com/click?id=7");
        RoboMenu menu = new RoboMenu(browser);
        browser.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(12)).click();
        assertEquals("http://r.selvalor.com/click?id=7", shadowOf(browser).getNextStartedActivity().getDataString());
        ((RoboMenuItem) menu.findItem(11)).click();
        Intent mail = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("http://r.selvalor.com/click?id=7", mail.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(browser).clickMenuItem(android.R.id.home);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void screensAreRecordedOnlyWithAnAnalyticsKey() throws Exception {
        Tracker tracker = ((Application) context).getTracker(Application.TrackerName.APP_TRACKER, "UA-1");
        signIn();
        startApp();
        facebookAdView(main());
        assertEquals(List.of(), tracker.getSentScreenNames());

        // The start fetches the club settings, now with a key
        state.club.addProperty("analytics_key", "UA-1");
        startApp();
        facebookAdView(main());
        assertEquals(List.of("SplashAndSponsorActivity", "StartFragment", "FacebookListFragment"), tracker.getSentScreenNames());
    }

    @Test
    public void adRequestEncodesCustomParametersAndRepliesAreRead() throws Exception {
        ContentManager.ContentParameters params = new ContentManager.ContentParameters();
        params.adserverRequest.setZone("54699");
        params.adserverRequest.setSecret("s");
        params.adserverRequest.setCountry("NL");
        Hashtable<String, String> custom = new Hashtable<>();
        custom.put("club", "VV De Club");
        custom.put("country", "BE");
        params.adserverRequest.setCustomParameters(custom);
        JSONUtility utility = new JSONUtility();

        String body = utility.getJSONParameters(params, "agent", null);
        assertTrue(body.startsWith("json="));
        JsonObject json = JsonParser.parseString(body.substring(5)).getAsJsonObject();
        assertEquals(JsonParser.parseString("{\"id\":\"54699\",\"secret\":\"s\"}"), json.get("zone"));
        assertEquals(JsonParser.parseString("{\"club\":\"VV De Club\",\"country\":\"NL\"}"), json.getAsJsonObject("custom").get("tags"));
        assertEquals("NL", json.getAsJsonObject("user").getAsJsonObject("ids").get("country").getAsString());
        assertEquals("Unknown connection type", json.getAsJsonObject("device").get("connection").getAsString());

        utility.parseJSONResponse("{\"status\":\"OK\",\"type\":\"html\",\"ad\":\"<a href='x'>Bakkerij</a>\"}");
        assertEquals("OK", utility.getStatus());
        assertEquals("<a href='x'>Bakkerij</a>", utility.getAd());
        for (String noAd : new String[] {"MADSNOAD", "<html>502</html>"}) {
            JSONUtility fresh = new JSONUtility();
            fresh.parseJSONResponse(noAd);
            assertEquals("noad", fresh.getStatus());
        }

        // A no-ad reply with a pixel has the pixel requested
        HttpServer pixel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch hit = new CountDownLatch(1);
        pixel.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            hit.countDown();
        });
        pixel.start();
        try {
            utility.parseJSONResponse("{\"status\":\"noad\",\"pixel\":\"http://127.0.0.1:" + pixel.getAddress().getPort() + "/p\"}");
            assertTrue(hit.await(5, TimeUnit.SECONDS));
        } finally {
            pixel.stop(0);
        }
    }
}
