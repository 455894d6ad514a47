/*
 * Robolectric tests of the start-up path. Each test sets up the shared preferences or the server
 * state it inherits, runs startApp(), and checks which activity the returned intent names. A first
 * start is expected to store club settings, banners, a session and a device identifier that the
 * server knows. A stored user with a team selection leads to MainActivity. A missing sponsor
 * image, or a server that answers every call with an outage page, still leads to LoginActivity.
 */
package com.synotro.amateurvoetbalapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.activities.LoginActivity;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.synotro.amateurvoetbalapp.fragments.StartFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;


/** The sponsor image is decoded for real, so the splash moves on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest extends ServerTest {

    @Test
    public void firstStartStoresClubAndDeviceThenOpensLogin() throws Exception {
        Intent next = startApp();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs().getString("com.synotro.amateurvoetballapp.club.settings", "").isEmpty());
        assertFalse(prefs().getString("com.synotro.amateurvoetballapp.banners", "").isEmpty());
        // The device is known to the server and its session stored.
        String unique = prefs().getString("com.synotro.amateurvoetbalapp.unique_identifier", null);
        // The identifier read back from the preferences must be a key of the server's device map,
        // so a device that never registered fails here, not just an empty preference.
        assertNotNull(state.devices.get(unique));
        assertFalse(prefs().getString("com.synotro.amateurvoetbalapp.session", "").isEmpty());
    }

    @Test
    public void startWithStoredUserAndTeamsOpensMain() throws Exception {
        prefs().edit().putString("com.synotro.amateurvoetbalapp.user", "{\"uid\":\"u1\"}")
                .putBoolean("com.synotro.amateurvoetbalapp.team.selection", true).commit();

        Intent next = startApp();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the fragment placed at
        // start-up is committed before the container is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StartFragment);
    }

    @Test
    public void sponsorImageMissingOnTheServerStillOpensLogin() throws Exception {
        // The image route reads from stubs/server/images and answers 404 for a file that is not
        // there, which is the case this test relies on.
        state.club.addProperty("commercial_image", "images/none.png");
        assertEquals(LoginActivity.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void firstStartWithTheServerDownOpensLogin() throws Exception {
        // Once outagePage is set, the server's dispatch answers every request with 503 and this
        // HTML before any route is tried.
        state.outagePage = "<html><body>Service Unavailable</body></html>";
        assertEquals(LoginActivity.class.getName(), startApp().getComponent().getClassName());
    }
}
