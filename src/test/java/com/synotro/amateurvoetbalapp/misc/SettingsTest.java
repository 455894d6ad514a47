/*
 * Drives the settings screen after signIn() and checks where each tap leads. Followed teams open
 * team setup with a support flag, or a sign-in prompt when no user is stored. Legal entries open
 * GeneralPreferencesActivity with a title and web page. The push switch updates preferences and
 * the server's device record, and logout clears the user while keeping device, session, push token
 * and club data. Started intents are read through the Robolectric shadow rather than launched, and
 * dialog buttons are clicked and the main looper idled so posted work runs before any assertion.
 */
package com.synotro.amateurvoetbalapp.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.GeneralPreferencesActivity;
import com.synotro.amateurvoetbalapp.activities.LoginActivity;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.synotro.amateurvoetbalapp.activities.SettingsActivity;
import com.synotro.amateurvoetbalapp.activities.TeamSetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen of a signed-in user. */
public class SettingsTest extends MiscTest {

    @Test
    public void followedTeamsOpenTeamSetup() {
        signIn();
        SettingsActivity settings = settings();
        click(settings, "followteam");
        // getNextStartedActivity pops the queue of intents this activity started, so each call
        // returns the next one; the single tap must have started team setup.
        Intent setup = shadowOf(settings).getNextStartedActivity();
        assertEquals(TeamSetupActivity.class.getName(), setup.getComponent().getClassName());
        // The default false makes the assertion fail both when the extra is absent and when it is
        // false.
        assertTrue(setup.getBooleanExtra("support", false));
    }

    @Test
    public void visitorAcceptingSignInFromFollowedTeamsGetsLoginInANewClearedTask() {
        signIn();
        // Removing only the stored user after signIn() makes the screen treat the user as a
        // visitor while the rest of the signed-in state stays.
        prefs().edit().remove("com.synotro.amateurvoetbalapp.user").commit();
        SettingsActivity settings = settings();
        click(settings, "followteam");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so the dialog handler's posted work, including starting login, has run before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags checks that both are set and ignores any others; with only
        // NEW_TASK set the masked value would differ from the combined one.
        assertEquals(flags, login.getFlags() & flags);
    }

    @Test
    public void legalPagesShowTheirAssetWithTitle() {
        signIn();
        // Each row pairs a preference key with the expected action bar title, which the page must
        // also contain right after "<h1>".
        String[][] pages = {{"terms", "Algemene voorwaarden"}, {"privacy", "Privacy"}, {"disclaimer", "Disclaimer"}};
        for (String[] page : pages) {
            // A fresh settings activity per page keeps each page's started intent apart from the
            // previous ones.
            SettingsActivity settings = settings();
            click(settings, page[0]);
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(GeneralPreferencesActivity.class.getName(), intent.getComponent().getClassName());

            // The started intent is handed to a live GeneralPreferencesActivity so its extras
            // drive the title and web content.
            Activity shown = Robolectric.buildActivity(GeneralPreferencesActivity.class, intent).setup().get();
            assertEquals(page[1], shown.getActionBar().getTitle().toString());
            WebView web = shown.findViewById(R.id.fragment_general_preferences_webview);
            // Only the data of the latest loadDataWithBaseURL call is checked, and only for the
            // heading prefix.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>" + page[1]));
        }
    }

    @Test
    public void pushSwitchSendsTheDeviceAndStoresIt() throws Exception {
        signIn();
        SettingsActivity settings = settings();
        click(settings, PUSH);

        // The save finishes asynchronously and shows a toast when done, so the assertions wait for
        // it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.global_settings_saved_title), ShadowToast.getTextOfLatestToast());
        // With default true the assertion holds only if the click actually wrote false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PUSH, true));
        // state is the test server's record; the seed-device-1 entry must now have push off and
        // still belong to user u1.
        assertFalse(state.devices.getAsJsonObject("seed-device-1").get("push_enabled").getAsBoolean());
        assertEquals("u1", state.devices.getAsJsonObject("seed-device-1").get("user_uid").getAsString());
        // The locally stored device JSON must show the same change as the server.
        assertTrue(prefs().getString("com.synotro.amateurvoetbalapp.device", "").contains("\"pushEnabled\":false"));
    }

    @Test
    public void logoutClearsUserAndTeamsAndReturnsToLogin() throws Exception {
        signIn();
        // A push token is stored so the test can show that logout leaves it in place.
        prefs().edit().putString("com.synotro.amateurvoetbalapp.push_token", "push-1").commit();
        MainActivity main = main();
        openFromDrawer(main, R.string.global_settings_title);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Building settings from the intent the drawer started lets its result be fed back to this
        // main activity below.
        SettingsActivity settings = settings(intent);

        // Cancelling keeps everything
        click(settings, null);
        // The click with a null key is followed by a confirmation dialog; taking the latest dialog
        // relies on no other dialog having appeared since.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().contains("com.synotro.amateurvoetbalapp.user"));
        assertFalse(settings.isFinishing());

        click(settings, null);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming, the user and my-team entries are gone, while device, session, push
        // token and club settings below must be unchanged.
        assertFalse(prefs().contains("com.synotro.amateurvoetbalapp.user"));
        assertFalse(prefs().contains("com.synotro.amateurvoetballapp.my.team"));
        assertTrue(prefs().getString("com.synotro.amateurvoetbalapp.device", "").contains("seed-device-1"));
        assertEquals("{\"token\":\"t\"}", prefs().getString("com.synotro.amateurvoetbalapp.session", ""));
        assertEquals("push-1", prefs().getString("com.synotro.amateurvoetbalapp.push_token", ""));
        assertEquals(state.club.toString(), prefs().getString("com.synotro.amateurvoetballapp.club.settings", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // The settings screen finishes with RESULT_CANCELED, the result the main activity is then
        // given.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

        // Handing that result to the main activity must finish it too, and a new app start then
        // lands on login because no user is stored.
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), null);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), startApp().getComponent().getClassName());
    }
}
