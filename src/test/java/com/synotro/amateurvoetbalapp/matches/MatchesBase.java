/*
 * Setup and view helpers shared by the match tests. signIn() stores in shared preferences what
 * splash, sign-in and team setup would leave. drawer() then builds MainActivity and clicks a
 * drawer entry, and the list helpers read and tap the rows of whatever list the activity shows.
 * Each row is read by inflating its adapter position afresh and flattening its text, so tests
 * compare plain strings instead of views. signIn() must come before drawer(), because the activity
 * is built from what is stored.
 */
package com.synotro.amateurvoetbalapp.matches;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.net.dao.ClubDAO;
import com.synotro.amateurvoetbalapp.net.dao.TeamDAO;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app after the splash and sign-in (or as a visitor), driven through the drawer of MainActivity. */
abstract class MatchesBase extends ServerTest {

    /** Stores what splash, sign-in and team setup store: club, device, user (null: visitor), own and followed teams. */
    protected void signIn(String user, String ownTeam, String... followed) throws InterruptedException {
        // The club is fetched first, as the splash step does.
        await(new Reply<ClubSettings>() {{ new ClubDAO(context).getClub(key, this); }});
        // The stored device has the same identifier that is registered with the server, together
        // with the user, or with none for a visitor.
        Device device = new Device();
        device.setUniqueIdentifier("matches-device");
        registerDevice("matches-device", user);
        ArrayList<Team> teams = await(new Reply<ArrayList<Team>>() {{ new TeamDAO(context).getTeams(key, this); }}).item;
        Map<String, Team> follow = new HashMap<>();
        // The own team is stored on its own and left out of the followed map, even when also
        // listed as followed.
        for (Team team : teams) {
            if (team.getUid().equals(ownTeam)) {
                prefs().edit().putString("com.synotro.amateurvoetballapp.my.team", new Gson().toJson(team)).commit();
            } else if (List.of(followed).contains(team.getUid())) {
                follow.put(team.getUid(), team);
            }
        }
        // The followed-teams key is written only when some team matched; with none it keeps any
        // earlier value.
        if (!follow.isEmpty()) {
            prefs().edit().putString("com.synotro.amateurvoetballapp.my.follow.teams", new Gson().toJson(follow)).commit();
        }
        prefs().edit().putString("com.synotro.amateurvoetbalapp.device", new Gson().toJson(device)).commit();
        // A visitor (null) gets no user key at all.
        if (user != null) {
            prefs().edit().putString("com.synotro.amateurvoetbalapp.user", state.users.get(user).toString()).commit();
        }
    }

    /** Opens the main screen and taps the drawer entry with that label. */
    protected Activity drawer(String label) {
        // Each call builds a new MainActivity, so a second call gives a fresh screen and fresh
        // requests.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are inflated from the adapter, not taken from the ListView's children, so
            // entries below the visible part are found without scrolling; rows without a label
            // view are skipped.
            View item = adapter.getView(i, null, drawer);
            TextView label2 = item.findViewById(R.id.drawer_list_item_textview);
            if (label2 != null && label2.getText().toString().equals(label)) {
                drawer.performItemClick(item, i, adapter.getItemId(i));
                // Returns right after the click without idling; callers wait for content with
                // waitRows().
                return main;
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    /**
     * Clicks the tab view at that index; the tests use 0 for the program and 1 for results.
     */
    protected static void tab(Activity activity, int index) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
    }

    protected static ListView list(Activity activity) {
        // android.R.id.list, the id a list fragment gives its list.
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The texts of each row of the shown list, joined with " | ". */
    protected static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        ListView list = list(activity);
        // A missing list or adapter gives an empty result, not a failure, so waitRows can poll
        // before the list exists; a fresh view per position includes off-screen rows.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Waits until the shown list has a row containing text and returns the rows. */
    protected static List<String> waitRows(Activity activity, String text) throws InterruptedException {
        // Polls until any row contains the text, then reads the rows once more.
        waitFor(() -> rows(activity).stream().anyMatch(row -> row.contains(text)));
        return rows(activity);
    }

    /** Taps the first row of the shown list that contains text and returns the activity it started. */
    protected static Intent tap(Activity activity, String text) {
        ListView list = list(activity);
        // The first match in adapter order wins, so text should be unique to the wanted row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                // The row click only records the launch; it is read from the shadow, and no launch
                // fails the test.
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertNotNull("nothing opened from " + text, started);
                return started;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * A TextView gives its text as is, even when empty. A group joins the non-empty texts of its
     * descendants depth first, so a row with a time and two team names gives "14:30 | home |
     * away". Any other view gives an empty string.
     */
    protected static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = text(((ViewGroup) view).getChildAt(i));
            if (!child.isEmpty()) {
                // The separator goes only between parts, never first.
                text.append(text.length() == 0 ? "" : " | ").append(child);
            }
        }
        return text.toString();
    }
}
