/*
 * Robolectric tests of team setup: choosing the own team and the followed teams, after login or
 * from Settings. Each test checks what the choice changes in the preferences, on the stub server
 * and on the main screen. Helpers search the view tree for a TextView by its text, tap the list
 * row holding a view, wait for the followed-teams page to fill, and press action bar items found
 * by title. In the stub data, team uid 3 is VV De Club A1, uid 1 is VV De Club 1 and uid 4 is VV
 * De Club E1. So the choice of A1, following 1 and E1, reads back as own team "3" and followed
 * {"1", "4"}.
 */
package com.synotro.amateurvoetbalapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.synotro.amateurvoetbalapp.activities.MatchInfoActivity;
import com.synotro.amateurvoetbalapp.activities.SettingsActivity;
import com.synotro.amateurvoetbalapp.activities.TeamSetupActivity;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.clubserver.ClubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/** Team setup after login and from Settings. */
public class TeamSetupTest extends ServerTest {

    @Before
    public void splashState() throws Exception {
        // Registers setup-device with the stub server; the device, its identifier and its session
        // are then stored as the splash would leave them.
        Session session = registerDevice("setup-device", null);
        Device device = new Device();
        device.setUniqueIdentifier("setup-device");
        prefs().edit().putString("com.synotro.amateurvoetballapp.club.settings", state.club.toString())
                .putString("com.synotro.amateurvoetbalapp.unique_identifier", "setup-device")
                .putString("com.synotro.amateurvoetbalapp.device", new Gson().toJson(device))
                .putString("com.synotro.amateurvoetbalapp.session", new Gson().toJson(session)).commit();
    }

    /**
     * Depth-first search from root for the first TextView whose text equals text exactly; it
     * returns null when nothing matches, and a view that is not a ViewGroup ends the loop at once.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the list row that shows the view. */
    private static void tap(View view) {
        // Climbs from the view to the row that is a direct child of a ListView, so the view must
        // sit inside a ListView.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        ListView list = (ListView) view.getParent();
        // The row's adapter position comes from the list itself, and the id argument is 0.
        list.performItemClick(view, list.getPositionForView(view), 0);
    }

    private TeamSetupActivity open(Intent intent) throws InterruptedException {
        TeamSetupActivity setup = Robolectric.buildActivity(TeamSetupActivity.class, intent).setup().get();
        // The followed-teams page is filled once the teams (and the followed teams) have arrived.
        waitFor(() -> {
            ViewGroup pager = (ViewGroup) setup.findViewById(R.id.pager);
            // The followed-teams page is the last pager child, and VV De Club E1 appearing on it
            // is taken as the sign that it is filled.
            return pager.getChildCount() > 0 && find(pager.getChildAt(pager.getChildCount() - 1), "VV De Club E1") != null;
        });
        return setup;
    }

    /** The checkbox of a team on the followed-teams page (the last page). */
    private static CheckBox box(Activity setup, String team) {
        ViewGroup pager = (ViewGroup) setup.findViewById(R.id.pager);
        View name = find(pager.getChildAt(pager.getChildCount() - 1), team);
        // The checkbox is looked up in the same row view as the team's name.
        return (CheckBox) ((View) name.getParent()).findViewById(R.id.row_team_checkbox_checkbox);
    }

    /** Presses the action bar item ("Volgende" / "Klaar"). */
    private static void press(Activity setup, int title) {
        // Action bar items are found by their visible title anywhere in the decor view.
        find(setup.getWindow().getDecorView(), setup.getString(title)).performClick();
    }

    /** Picks the own team on the first page, two followed teams on the second, then Done. */
    private Intent chooseTeams() throws InterruptedException {
        TeamSetupActivity setup = open(new Intent(context, TeamSetupActivity.class));
        ViewGroup pager = (ViewGroup) setup.findViewById(R.id.pager);
        // A1 is tapped on the first page; ticking 1 and E1 on the last page and pressing Next then
        // ends setup and starts the main screen.
        tap(find(pager.getChildAt(0), "VV De Club A1"));
        box(setup, "VV De Club 1").performClick();
        box(setup, "VV De Club E1").performClick();
        press(setup, R.string.global_next_title);
        // The main screen starts only after the choice is saved, so the test waits for it.
        waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        Intent main = shadowOf(setup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    private Set<String> storedFollowedTeams() {
        // The followed teams are stored as a JSON object keyed by team uid.
        return JsonParser.parseString(prefs().getString("com.synotro.amateurvoetballapp.my.follow.teams", "")).getAsJsonObject().keySet();
    }

    private Set<String> serverFollows(String user) {
        // The server keeps each user's follows as an array of team uids.
        return new HashSet<>(state.follows.getAsJsonArray(user).asList().stream().map(e -> e.getAsString()).toList());
    }

    private void assertStoredChoice() {
        // Own team "3" is A1; the selection flag must be set, and the device record on the server
        // must get the same team.
        assertEquals("3", new Gson().fromJson(prefs().getString("com.synotro.amateurvoetballapp.my.team", ""), Team.class).getUid());
        assertEquals(Set.of("1", "4"), storedFollowedTeams());
        assertTrue(prefs().getBoolean("com.synotro.amateurvoetbalapp.team.selection", false));
        assertEquals("3", state.devices.getAsJsonObject("setup-device").get("team_uid").getAsString());
    }

    @Test
    public void signedInUserChoosesOwnAndFollowedTeams() throws Exception {
        // The stored user holds only uid u2, which is enough for the follows to be saved on the
        // server under u2.
        prefs().edit().putString("com.synotro.amateurvoetbalapp.user", "{\"uid\":\"u2\"}").commit();
        chooseTeams();
        assertStoredChoice();
        assertEquals(Set.of("1", "4"), serverFollows("u2"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void storedOwnTeamIsReadBackByTheScreens() throws Exception {
        prefs().edit().putString("com.synotro.amateurvoetbalapp.user", "{\"uid\":\"u2\"}").commit();
        // The main screen is built from the intent that team setup produced.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, chooseTeams()).setup().get();
        // The start screen asks for the matches of the own team too.
        ListView list = main.findViewById(android.R.id.list);
        // Matches arrive asynchronously, so the test waits for team 3's before checking team 1's.
        waitFor(() -> position(list, "3") >= 0);
        assertTrue(position(list, "1") >= 0);
        // The availability block of a match shows for the own team only.
        assertEquals(View.VISIBLE, availability(list, "3"));
        assertEquals(View.GONE, availability(list, "1"));
        // The drawer lists the own team; it opens its overview.
        tap(find(main.findViewById(R.id.navigation_drawer), "A1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A1", main.getActionBar().getTitle());
    }

    /**
     * Returns the first adapter index whose item is a Match of the team, skipping other item
     * types; returns -1 when there is none.
     */
    private static int position(ListView list, String team) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Match && team.equals(((Match) list.getAdapter().getItem(i)).getTeamUid())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the first match of the team on the start screen and returns the visibility of the availability block. */
    private int availability(ListView list, String team) {
        int position = position(list, team);
        // The row is made by the adapter, so it exists even if the list has not laid it out.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
        // The list's context is the main activity, whose started-activity queue holds the match
        // screen intent.
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        ActivityController<MatchInfoActivity> info = Robolectric.buildActivity(MatchInfoActivity.class, intent).setup();
        int visibility = info.get().findViewById(R.id.fragment_match_info_viewflipper_availability).getVisibility();
        // Back: the screen closes.
        info.pause().stop().destroy();
        return visibility;
    }

    @Test
    public void opensWithoutStoredClubSettings() {
        prefs().edit().remove("com.synotro.amateurvoetballapp.club.settings").commit();
        // Only create runs; without club settings, the screen must not finish itself.
        assertFalse(Robolectric.buildActivity(TeamSetupActivity.class).create().get().isFinishing());
    }

    @Test
    public void nextAndBackBeforeTheTeamsArrive() {
        synchronized (ClubServer.get()) { // the server answers the team list only after this block
            TeamSetupActivity setup = Robolectric.buildActivity(TeamSetupActivity.class).setup().get();
            // Next and Back both happen while the team list request is still blocked, and the
            // screen must finish on Back.
            press(setup, R.string.global_next_title);
            setup.onBackPressed();
            assertTrue(setup.isFinishing());
        }
    }

    @Test
    public void doneWithoutOwnTeamWhenTheSaveFailsStaysOnTheScreen() throws Exception {
        // A user the server does not know: saving the followed teams answers 404.
        prefs().edit().putString("com.synotro.amateurvoetbalapp.user", "{\"uid\":\"gone\"}").commit();
        TeamSetupActivity setup = open(new Intent(context, TeamSetupActivity.class));
        // Next is pressed without tapping an own team, then Done.
        press(setup, R.string.global_next_title);
        press(setup, R.string.global_done_title);
        // The failed save leaves nothing to wait for, so a fixed pause gives the request time
        // before the looper is idled.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        setup.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After the failed save, Back leaves the screen open, and no screen has been started.
        assertFalse(setup.isFinishing());
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    @Test
    public void followedTeamsChangedFromSettingsShowOnTheStartScreen() throws Exception {
        prefs().edit().putString("com.synotro.amateurvoetbalapp.user", "{\"uid\":\"u3\"}").commit();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The follow-teams entry in Settings starts team setup, and its intent opens the screen.
        tap(find(settings.getWindow().getDecorView(), settings.getString(R.string.pref_title_follow_teams)));
        TeamSetupActivity setup = open(shadowOf(settings).getNextStartedActivity());
        // u3 follows 1 and 2 on the server.
        assertTrue(box(setup, "VV De Club 1").isChecked());
        assertTrue(box(setup, "VV De Club 2").isChecked());
        // uid 2 is VV De Club 2, so unticking it and ticking E1 turns {"1", "2"} into {"1", "4"}.
        box(setup, "VV De Club 2").performClick();
        box(setup, "VV De Club E1").performClick();
        // Opened from Settings, Done ends setup directly and starts the main screen.
        press(setup, R.string.global_done_title);
        waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        Intent main = shadowOf(setup).getNextStartedActivity();
        assertEquals(Set.of("1", "4"), storedFollowedTeams());
        assertEquals(Set.of("1", "4"), serverFollows("u3"));

        // The main screen built from that intent must list team 4's matches and none of team 2's.
        ListView matches = Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(android.R.id.list);
        waitFor(() -> position(matches, "4") >= 0);
        assertEquals(-1, position(matches, "2"));
    }
}
