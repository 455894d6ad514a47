/*
 * Registers a device through DeviceDAO, renews its session through SessionDAO and checks both
 * against the test server's state and stored preferences. Renewal issues a new token and stores
 * it, and renewing again with the old token gives 404, so a token renews only once. When the
 * server answers with an HTML error page, the refresh reports that page's status and no session.
 */
package com.synotro.amateurvoetbalapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.net.dao.DeviceDAO;
import com.synotro.amateurvoetbalapp.net.dao.SessionDAO;

import org.junit.Test;

public class DeviceAndSessionDAOTest extends ServerTest {

    @Test
    public void registeredDeviceGetsASessionThatCanBeRenewedOnce() throws Exception {
        Device device = new Device();
        device.setUniqueIdentifier("test-device");
        // Push is off so the server's device record can be checked for the exact flag sent.
        device.setPushEnabled(false);
        Reply<Session> registered = new Reply<>();
        new DeviceDAO(context).createDevice(device, registered);
        await(registered);

        // The login screen overrides the two-argument form and needs 200.
        assertFalse(registered.oneArg);
        assertEquals(200, registered.code);
        // The returned token must be a live session on the server.
        assertTrue(state.sessions.containsKey(registered.item.getToken()));
        assertFalse(state.devices.getAsJsonObject("test-device").get("push_enabled").getAsBoolean());

        Reply<Session> renewed = new Reply<>();
        new SessionDAO(context).refreshSession(registered.item, renewed);
        await(renewed);
        assertEquals(200, renewed.code);
        // Renewal yields a different token, and that token replaces the stored session JSON.
        assertNotEquals(registered.item.getToken(), renewed.item.getToken());
        Session stored = new Gson().fromJson(prefs().getString("com.synotro.amateurvoetbalapp.session", ""), Session.class);
        assertEquals(renewed.item.getToken(), stored.getToken());

        // The old token is gone: unknown session.
        Reply<Session> again = new Reply<>();
        // registered.item still holds the old token, which the first renewal retired.
        new SessionDAO(context).refreshSession(registered.item, again);
        await(again);
        assertEquals(404, again.code);
        assertNull(again.item);
    }

    @Test
    public void sessionRefreshAnsweredWithAnHtmlErrorPageReportsItsStatus() throws Exception {
        Session session = registerDevice("test-device", null);
        // With outagePage set the refresh is expected to get this HTML with status 503; the body
        // is no session, so item stays null.
        state.outagePage = "<html><body>Service Unavailable</body></html>";
        Reply<Session> renewed = new Reply<>();
        new SessionDAO(context).refreshSession(session, renewed);
        await(renewed);
        assertEquals(503, renewed.code);
        assertNull(renewed.item);
    }
}
