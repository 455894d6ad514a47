package com.synotro.amateurvoetbalapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.activities.LoginActivity;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.synotro.amateurvoetbalapp.activities.SplashAndSponsorActivity;
import com.synotro.amateurvoetbalapp.fragments.StartFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The sponsor image is decoded for real, so the splash moves on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest extends ServerTest {

    /** Runs the splash through its delays and returns the activity it starts. */
    private Intent launch() throws InterruptedException {
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashAndSponsorActivity.class).setup().get());
        Intent[] next = new Intent[1];
        waitFor(() -> {
            if (next[0] == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                next[0] = splash.getNextStartedActivity();
            }
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void firstStartStoresClubAndDeviceThenOpensLogin() throws Exception {
        Intent next = launch();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs().getString("com.synotro.amateurvoetballapp.club.settings", "").isEmpty());
        assertFalse(prefs().getString("com.synotro.amateurvoetballapp.banners", "").isEmpty());
        // The device is known to the server and its session stored.
        String unique = prefs().getString("com.synotro.amateurvoetbalapp.unique_identifier", null);
        assertNotNull(state.devices.get(unique));
        assertFalse(prefs().getString("com.synotro.amateurvoetbalapp.session", "").isEmpty());
    }

    @Test
    public void startWithStoredUserAndTeamsOpensMain() throws Exception {
        prefs().edit().putString("com.synotro.amateurvoetbalapp.user", "{\"uid\":\"u1\"}")
                .putBoolean("com.synotro.amateurvoetbalapp.team.selection", true).commit();

        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StartFragment);
    }
}
