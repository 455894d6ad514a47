/*
 * Robolectric tests of e-mail sign-in and registration against the stub club server. A @Before
 * step stores what the splash screen would leave. submit then opens the e-mail screen from the
 * login screen, types an address and nickname, and presses a button. teamSetupOpened and
 * dialogShown wait for the two possible outcomes: the team setup screen with a stored user, or a
 * message dialog. The tests cover new and known addresses, expired and forgotten sessions, and
 * form errors that must not reach the server.
 */
package com.synotro.amateurvoetbalapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.activities.LoginActivity;
import com.synotro.amateurvoetbalapp.activities.LoginEmailActivity;
import com.synotro.amateurvoetbalapp.activities.TeamSetupActivity;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.clubserver.ClubState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sign in and register by e-mail, from the login screen. */
public class LoginEmailTest extends ServerTest {

    /**
     * REGISTER is the view email_sign_in_button and SIGN_IN is the activity's sign-in button; each
     * test passes one of them to submit.
     */
    private static final int REGISTER = R.id.email_sign_in_button, SIGN_IN = R.id.activity_login_email_button_sign_in;
    private Session session;

    /** What the splash leaves behind: club settings, the registered device and its session. */
    @Before
    public void splashState() throws Exception {
        // Registers login-device with the stub server; its session is kept so that one test can
        // expire its token.
        session = registerDevice("login-device", null);
        prefs().edit().putString("com.synotro.amateurvoetballapp.club.settings", state.club.toString())
                .putString("com.synotro.amateurvoetbalapp.unique_identifier", "login-device")
                .putString("com.synotro.amateurvoetbalapp.session", new Gson().toJson(session)).commit();
    }

    /** Opens the e-mail screen from the login screen, fills it in and presses a button. */
    private LoginEmailActivity submit(String email, String nickname, int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_button_email).performClick();
        // The e-mail screen is started for a result, and its intent is used to build that screen.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        // The same start also sits in the plain started-activity queue; this call takes it out, so
        // the login screen leaves nothing queued.
        shadowOf(login).getNextStartedActivity();
        LoginEmailActivity screen = Robolectric.buildActivity(LoginEmailActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        ((TextView) screen.findViewById(R.id.nickname)).setText(nickname);
        // Nothing waits here; callers wait for the outcome they expect.
        screen.findViewById(button).performClick();
        return screen;
    }

    /** Waits until the screen opens team setup and returns the stored user. */
    private User teamSetupOpened(LoginEmailActivity screen) throws InterruptedException {
        // Team setup starts only after the server's answer, so the test waits for it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(TeamSetupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The signed-in or registered user is read back as the app stored it.
        return new Gson().fromJson(prefs().getString("com.synotro.amateurvoetbalapp.user", ""), User.class);
    }

    private String dialogShown() throws InterruptedException {
        // A progress dialog shows while the request runs, so only the first dialog that is not a
        // progress dialog holds the answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void registerTwoAddressesThenSignInWithOne() throws Exception {
        User first = teamSetupOpened(submit("nieuw@example.com", "Nieuw", REGISTER));
        assertEquals("nieuw@example.com", first.getEmailAddress());
        // The nickname is checked on the server's record, not only in the app.
        assertEquals("Nieuw", ClubState.str(state.users.getAsJsonObject(first.getUid()), "nickname"));

        User second = teamSetupOpened(submit("tweede@example.com", "", REGISTER));
        // A second address gets a new user, even with an empty nickname.
        assertNotEquals(first.getUid(), second.getUid());

        // Without the stored user, sign-in must fetch the user again, so its uid and nickname come
        // from the server.
        prefs().edit().remove("com.synotro.amateurvoetbalapp.user").commit();
        User signedIn = teamSetupOpened(submit("nieuw@example.com", "", SIGN_IN));
        assertEquals(first.getUid(), signedIn.getUid());
        assertEquals("Nieuw", signedIn.getNickName());
    }

    @Test
    public void existingAddressOnRegisterAndUnknownAddressOnSignInShowDialogs() throws Exception {
        LoginEmailActivity screen = submit("jan@example.com", "", REGISTER);
        assertEquals(screen.getString(R.string.activity_loginemail_dialog_already_in_user), dialogShown());
        // Clears the first dialog, so that dialogShown waits for the one the next submit raises.
        ShadowAlertDialog.reset();

        screen = submit("niemand@example.com", "", SIGN_IN);
        assertEquals(screen.getString(R.string.activity_loginemail_dialog_incorect_combo_text), dialogShown());
        // A refused sign-in starts no screen and stores no user.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", prefs().getString("com.synotro.amateurvoetbalapp.user", ""));
    }

    @Test
    public void rejectedSessionIsRenewedOrTheDeviceRegisteredAgain() throws Exception {
        // Expired: the app-user call answers 403, the session is renewed and the sign-in repeated.
        state.expired.add(session.getToken());
        assertEquals("u1", teamSetupOpened(submit("jan@example.com", "", SIGN_IN)).getUid());
        // After renewal, the old token is gone from the server's sessions.
        assertFalse(state.sessions.containsKey(session.getToken()));
        Session renewed = new Gson().fromJson(prefs().getString("com.synotro.amateurvoetbalapp.session", ""), Session.class);
        // The newly stored token is one the server accepts.
        assertTrue(state.accepts(renewed.getToken()));

        // Forgotten: the renewal answers 404, the device is registered again and the action repeated.
        state.sessions.clear();
        User registered = teamSetupOpened(submit("derde@example.com", "", REGISTER));
        assertEquals("derde@example.com", ClubState.str(state.users.getAsJsonObject(registered.getUid()), "email_address"));
        // The session the server holds after the new registration belongs to login-device.
        assertEquals("login-device", state.sessions.values().iterator().next());
    }

    @Test
    public void formErrorsSendNothing() throws Exception {
        int users = state.users.size();
        // Each case holds an e-mail address, a nickname and the resource name of the expected
        // error string; the nickname case uses a valid address, so only the nickname fails.
        String[][] cases = {{"", "", "error_field_required"}, {"jan.example.com", "", "error_invalid_email"},
                {"jan@example.com", "Jo", "error_invalid_nickname"}};
        for (String[] c : cases) {
            // The nickname case goes through sign-in, and the others go through registration.
            LoginEmailActivity screen = submit(c[0], c[1], c[2].equals("error_invalid_nickname") ? SIGN_IN : REGISTER);
            int field = c[2].equals("error_invalid_nickname") ? R.id.nickname : R.id.email;
            // The error string is looked up by its resource name.
            int error = screen.getResources().getIdentifier(c[2], "string", screen.getPackageName());
            assertEquals(c[0] + "/" + c[1], screen.getString(error), String.valueOf(((TextView) screen.findViewById(field)).getError()));
            // No dialog of any kind appears, not even a progress dialog, so no request was
            // started.
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The server gained no users.
        assertEquals(users, state.users.size());
    }
}
