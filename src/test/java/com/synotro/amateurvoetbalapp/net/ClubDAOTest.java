/*
 * Fetches club settings and banners through ClubDAO and compares them with the test server's club
 * record in state. The settings reply must carry name, click URL, news feeds and web pages, and
 * the same settings must have been written to preferences as JSON for other screens. Banners
 * arrive as a JSONArray; both requests run together and are awaited separately.
 */
package com.synotro.amateurvoetbalapp.net;

import static com.synotro.clubserver.ClubState.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.net.dao.ClubDAO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ClubDAOTest extends ServerTest {

    @Test
    public void clubSettingsAreStoredForTheScreensAndBannersDelivered() throws Exception {
        Reply<ClubSettings> club = new Reply<>();
        Reply<JSONArray> banners = new Reply<>();
        ClubDAO dao = new ClubDAO(context);
        dao.getClub(key, club);
        dao.getBanners(key, banners);
        await(club);
        await(banners);

        // The splash screen overrides the one-argument form.
        assertTrue(club.oneArg && banners.oneArg);
        // str reads a string field of the server's club JSON, so expected values follow the server
        // data rather than fixed text.
        assertEquals(str(state.club, "name"), club.item.getName());
        assertEquals(str(state.club, "commercial_click_url"), club.item.getCommercialClickUrl());
        assertEquals(state.club.getAsJsonArray("news_feeds").size(), club.item.getNewsFeeds().size());
        // Feed ids are strings; the first feed must have id "1".
        assertEquals("1", club.item.getNewsFeeds().get(0).getId());
        assertEquals("images/menu_web.png", club.item.getWebPages().get(0).getIcon());

        // What the other screens read back.
        ClubSettings stored = ClubSettings.fromJSON(new JSONObject(
                prefs().getString("com.synotro.amateurvoetballapp.club.settings", "")));
        // fromJSON parses the stored preference back, so this checks the written copy rather than
        // the reply.
        assertEquals(str(state.club, "primary_app_color"), stored.getPrimaryAppColor());
        assertEquals(str(state.club, "webshop_url"), stored.getWebShopUrl());

        // AdSwitcherView reads element 0, keyed by screen.
        assertEquals("images/banner.png",
                banners.item.getJSONObject(0).getJSONObject("home").getString("image_content"));
    }
}
