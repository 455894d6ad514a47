/*
 * Covers the app used without a user. goOnAsVisitor starts the app, taps continue on the login
 * screen and builds the main activity from the intent that starts. A visitor can read news, open a
 * live chat without its input bar and switch pushes for the device stored under unique_identifier.
 * The teams drawer entry and the follow-team setting both raise a not-logged-in dialog, and
 * yesToLogIn checks its title, confirms it and idles the main looper before reading the next
 * started intent.
 */
package com.synotro.amateurvoetbalapp.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.ChatLiveActivity;
import com.synotro.amateurvoetbalapp.activities.LoginActivity;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.synotro.amateurvoetbalapp.activities.SettingsActivity;
import com.synotro.amateurvoetbalapp.api.model.Match;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** "Doorgaan zonder in te loggen" on the login screen, then the app without a user. */
public class VisitorTest extends MiscTest {

    /** Starts the app and goes on without logging in; returns the main screen it opens. */
    private MainActivity goOnAsVisitor() throws InterruptedException {
        // With no stored user the app start must route to login; this precondition opens the
        // visitor path.
        Intent login = startApp();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The main intent started by the continue button is built into a live activity rather than
        // launched.
        screen.findViewById(R.id.activity_login_button_continue).performClick();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Taps "Ja" in the "Niet ingelogd" dialog and returns the activity that starts. */
    private static Intent yesToLogIn(Activity activity) {
        // Takes the most recent dialog, so this must be called right after the action that shows
        // it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.continued_without_login_error_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle so the positive button's posted start of login has run before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void visitorReadsNewsAndLiveChatAndSwitchesPushes() throws Exception {
        MainActivity main = goOnAsVisitor();
        ViewPager news = (ViewPager) main.findViewById(R.id.pager_viewpager);
        // The news pager fills asynchronously; a non-empty adapter shows news loaded for a
        // visitor.
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() > 0);

        ListFragment chats = (ListFragment) openFromDrawer(main, R.string.fragment_chat_live_list_action_bar_title);
        // Row 0 of the live chat list must be match m7, whose Match object is kept as the row's
        // tag under R.string.args.
        View m7 = tap(rows(chats.getListView()), 0);
        assertEquals("m7", ((Match) m7.getTag(R.string.args)).getUid());
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The default true makes the assertion fail when the extra is missing; a visitor's chat
        // intent must carry showButtons false.
        assertFalse(intent.getBooleanExtra("showButtons", true));
        Activity chat = Robolectric.buildActivity(ChatLiveActivity.class, intent).setup().get();
        // With buttons off the chat's bottom bar is GONE, so a visitor has no way to post.
        assertEquals(View.GONE, chat.findViewById(R.id.fragment_chat_live_rl_bottom).getVisibility());

        openFromDrawer(main, R.string.global_settings_title);
        SettingsActivity settings = settings(shadowOf(main).getNextStartedActivity());
        click(settings, PUSH);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A visitor has no user, so the device record is looked up by the identifier the app
        // stored locally.
        String device = prefs().getString("com.synotro.amateurvoetbalapp.unique_identifier", "");
        assertFalse(state.devices.getAsJsonObject(device).get("push_enabled").getAsBoolean());
    }

    @Test
    public void teamsAskAVisitorToLogIn() throws Exception {
        MainActivity main = goOnAsVisitor();
        openFromDrawer(main, R.string.fragment_my_team_selection_action_bar_title);
        // yesToLogIn(main) answers the dialog raised by the teams drawer entry.
        assertEquals(LoginActivity.class.getName(), yesToLogIn(main).getComponent().getClassName());

        // A separate settings screen raises the second dialog from the follow-team entry.
        SettingsActivity settings = settings();
        click(settings, "followteam");
        assertEquals(LoginActivity.class.getName(), yesToLogIn(settings).getComponent().getClassName());
    }
}
