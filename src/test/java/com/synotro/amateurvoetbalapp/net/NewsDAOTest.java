/*
 * Fetches club news and Facebook posts through NewsDAO and checks them against the test server's
 * feeds. News comes back newest first, capped by the requested count, with title, description,
 * image, publish date and an optional link. Posts for a page name match the server's list in size
 * and keep HTML in their content, and both replies arrive through the one-argument callback.
 */
package com.synotro.amateurvoetbalapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.api.model.FacebookNews;
import com.synotro.amateurvoetbalapp.api.model.News;
import com.synotro.amateurvoetbalapp.net.dao.NewsDAO;

import java.util.ArrayList;

import org.junit.Test;

public class NewsDAOTest extends ServerTest {

    @Test
    public void newestClubNewsAndFacebookPosts() throws Exception {
        Reply<ArrayList<News>> news = new Reply<>();
        Reply<ArrayList<FacebookNews>> posts = new Reply<>();
        NewsDAO dao = new NewsDAO(context);
        // All feeds, newest first, at most 3 items.
        dao.getNews(key, 0, 3, news);
        dao.getFacebookNews("vvdeclub", posts);
        await(news);
        await(posts);

        assertTrue(news.oneArg && posts.oneArg);
        assertEquals(3, news.item.size());
        News newest = news.item.get(0);
        assertEquals("Nieuwe hoofdsponsor", newest.getTitle());
        assertTrue(newest.getDescription().contains("Van Dam"));
        assertEquals("images/news.png", newest.getImageUrl());
        // A positive compareTo means the first publish date sorts after the second, confirming the
        // newest comes first.
        assertTrue(newest.getPublishDate().compareTo(news.item.get(1).getPublishDate()) > 0);
        assertEquals("http://localhost:18089/pages/sponsors.html", newest.getLink());
        // An item without a link hides the "read" button.
        assertNull(news.item.get(1).getLink());

        assertEquals(state.facebook.getAsJsonArray("vvdeclub").size(), posts.item.size());
        assertEquals("Wedstrijd van vandaag", posts.item.get(0).getTitle());
        // Post content is kept as HTML, bold tags included.
        assertTrue(posts.item.get(0).getContent().contains("<b>14:30</b>"));
    }
}
