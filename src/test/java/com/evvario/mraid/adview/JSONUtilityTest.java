/*
 * Tests JSONUtility in one method. It encodes an ad request with custom tags, then reads an HTML
 * ad reply and two non-JSON replies. Last, it checks that a no-ad reply carrying a pixel URL makes
 * a request to a local HTTP server.
 */
package com.evvario.mraid.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The ad request encoder (in the SDK's package, which holds the request's fields). */
@RunWith(RobolectricTestRunner.class)
public class JSONUtilityTest {

    @Test
    public void adRequestEncodesCustomParametersAndRepliesAreRead() throws Exception {
        ContentManager.ContentParameters params = new ContentManager.ContentParameters();
        params.adserverRequest.zone = "54699";
        params.adserverRequest.secret = "s";
        params.adserverRequest.country = "NL";
        Hashtable<String, String> custom = new Hashtable<>();
        custom.put("club", "VV De Club");
        // The custom country BE clashes with the request's country NL; the tags below expect NL,
        // so the request field wins over a custom tag of the same name.
        custom.put("country", "BE");
        params.adserverRequest.customParameters = custom;
        JSONUtility utility = new JSONUtility();

        // The body is form style: the JSON follows the five characters of "json=", which
        // substring(5) strips.
        String body = utility.getJSONParameters(params, "agent", null);
        assertTrue(body.startsWith("json="));
        JsonObject json = JsonParser.parseString(body.substring(5)).getAsJsonObject();
        assertEquals(JsonParser.parseString("{\"id\":\"54699\",\"secret\":\"s\"}"), json.get("zone"));
        assertEquals(JsonParser.parseString("{\"club\":\"VV De Club\",\"country\":\"NL\"}"), json.getAsJsonObject("custom").get("tags"));
        assertEquals("NL", json.getAsJsonObject("user").getAsJsonObject("ids").get("country").getAsString());
        // With the third argument null, the device section reports its connection as unknown.
        assertEquals("Unknown connection type", json.getAsJsonObject("device").get("connection").getAsString());

        utility.parseJSONResponse("{\"status\":\"OK\",\"type\":\"html\",\"ad\":\"<a href='x'>Bakkerij</a>\"}");
        assertEquals("OK", utility.getStatus());
        assertEquals("<a href='x'>Bakkerij</a>", utility.getAd());
        // Each no-ad case uses a fresh JSONUtility so the OK status from the reply above can't
        // carry over; neither a bare MADSNOAD nor an HTML error page is JSON.
        for (String noAd : new String[] {"MADSNOAD", "<html>502</html>"}) {
            JSONUtility fresh = new JSONUtility();
            fresh.parseJSONResponse(noAd);
            assertEquals("noad", fresh.getStatus());
        }

        // A no-ad reply with a pixel has the pixel requested
        HttpServer pixel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch hit = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, read back below; the handler answers 200 with
        // no body and then releases the latch.
        pixel.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            hit.countDown();
        });
        pixel.start();
        try {
            utility.parseJSONResponse("{\"status\":\"noad\",\"pixel\":\"http://127.0.0.1:" + pixel.getAddress().getPort() + "/p\"}");
            // The pixel may be requested on another thread, so the latch waits up to 5 s instead
            // of checking at once.
            assertTrue(hit.await(5, TimeUnit.SECONDS));
        } finally {
            // Stopping with no delay frees the port even when an assertion fails.
            pixel.stop(0);
        }
    }
}
