/*
 * Tests the team overview that the drawer opens for a team, using helpers inherited from
 * MatchesBase: sign in, open a team, switch tabs and wait for its list rows. The first test walks
 * all five tabs in order (program, results, standings, players and supporters, reports) and then
 * opens a second, followed team. Other tests check that leaving the overview early does not throw,
 * that the players and standings lists load the team id they were last given, and that the reports
 * list shows its empty view. One test removes the stored club settings under SETTINGS and puts
 * them back so that only the reports list reads them missing.
 */
package com.synotro.amateurvoetbalapp.matches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.ChatLiveActivity;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.synotro.amateurvoetbalapp.activities.MatchInfoActivity;
import com.synotro.amateurvoetbalapp.activities.NewsDetailActivity;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.News;
import com.synotro.amateurvoetbalapp.fragments.PlayerAndSupporterListFragment;
import com.synotro.amateurvoetbalapp.fragments.StandingsListFragment;
import com.synotro.amateurvoetbalapp.fragments.ReportsListFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The team overview with its five tabs, for the own team and a followed team. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamOverviewTest extends MatchesBase {

    @Test
    public void ownTeamShowsItsPhotoAndFiveTabsAndAFollowedTeamItsOwnData() throws Exception {
        // The arguments after the user id are team ids; team 5 is the one later opened from the
        // drawer as VR1, whose standings also come up for id 5 further down.
        signIn("u1", "1", "5");
        Activity main = drawer("1");

        // Program: the team photo and title above this team's matches only; a tap opens the match.
        // (Only the overview's program rows show the match type.)
        List<String> program = waitRows(main, "Competitie");
        // Row 0 is the team photo, which is checked below as an ImageView, so the tab title is at
        // index 1.
        assertEquals("Programma", program.get(1));
        assertTrue(program.contains("14:30 | Competitie | VV De Club 1 | SV Oranje 1"));
        // No VR1 row may appear, because the program lists this team's matches and not those of
        // the followed team.
        assertFalse(program.toString().contains("VR1"));
        ImageView photo = (ImageView) list(main).getAdapter().getView(0, null, list(main));
        // Waiting for a 320 pixel wide bitmap requires the real image to have been decoded, not
        // just any drawable to be set.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 320);
        // tap returns the intent that the row click started.
        Intent match = tap(main, "VV Zuid 1");
        assertEquals(MatchInfoActivity.class.getName(), match.getComponent().getClassName());
        // No ad banners are stored, so only the team's own banner (from the server) gives an image.
        assertTrue(((ViewGroup) main.findViewById(R.id.adview)).getChildAt(0) instanceof ImageView);

        tab(main, 1);
        // Result rows that start with a weekday name, such as a row beginning "Saturday", become
        // empty, so the comparison does not depend on the match dates. Only the title and score
        // rows are kept as they are.
        assertEquals(List.of("", "Uitslagen", "", "VV De Club 1 - FC Dorp 1 | 3 - 1", "", "SC Stad 1 - VV De Club 1 | 0 - 1"),
                waitRows(main, "3 - 1").stream().map(r -> r.replaceAll("^\\w+day .*", "")).toList());

        tab(main, 2);
        List<String> standings = waitRows(main, "RKVV Noord 1");
        // The header row gives the column order that the data rows below follow.
        assertEquals("Stand | # | Team | G | P | DS", standings.get(1));
        // The own team is in first place, with its values in the order of the header's columns.
        assertEquals("1 | VV De Club 1 | 2 | 6 | 3", standings.get(2));

        tab(main, 3);
        // The whole list is compared: an empty first row, the title, then the "Spelers" and
        // "Supporters" section headers, each followed by its names.
        assertEquals(List.of("", "Spelers en supporters", "Spelers", "Jan", "Piet", "Supporters", "Kees Bakker"),
                waitRows(main, "Kees Bakker"));

        tab(main, 4);
        List<String> reports = waitRows(main, "Ruime zege");
        // Index 2 is the header of the written reports section. The row after it starts with other
        // text, so only its end is compared.
        assertEquals("Geschreven verslagen", reports.get(2));
        assertTrue(reports.get(3).endsWith("Ruime zege op FC Dorp"));
        assertEquals("Live chats", reports.get(5));
        Intent report = tap(main, "Ruime zege op FC Dorp");
        assertEquals(NewsDetailActivity.class.getName(), report.getComponent().getClassName());
        // The report reaches the detail screen as a serialized News object under the extra "item".
        assertEquals("Ruime zege op FC Dorp", ((News) report.getSerializableExtra("item")).getTitle());
        // "FC Dorp 1" is tapped in the live chats section, and the match m2 is passed on the same
        // way.
        Intent chat = tap(main, "FC Dorp 1");
        assertEquals(ChatLiveActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("m2", ((Match) chat.getSerializableExtra("item")).getUid());
        // A chat opened from this tab carries no "showButtons" extra.
        assertFalse(chat.hasExtra("showButtons"));

        // The followed team opens as a new screen, and its program shows its own 19:30 friendly
        // rather than the own team's matches.
        Activity followed = drawer("VR1");
        assertTrue(waitRows(followed, "Oefenwedstrijd").contains("19:30 | Oefenwedstrijd | VV De Club VR1 | SC Stad VR1"));
        tab(followed, 2);
        // Row 2 is the top row of the followed team's league.
        assertEquals("1 | SC Stad VR1 | 1 | 3 | 3", waitRows(followed, "SV Oranje VR1").get(2));
    }

    @Test
    public void followedTeamWhoseUidIsInTheOwnTeamsDataShowsItself() throws Exception {
        // Team 4 is the own team here and team 1 is given as followed; opening team 1 must still
        // show its own program.
        signIn("u1", "4", "1");
        // The own team E1 has external id T1004.
        Activity main = drawer("1");
        assertTrue(waitRows(main, "Competitie").contains("14:30 | Competitie | VV De Club 1 | SV Oranje 1"));
    }

    @Test
    public void leavingTheOverviewBeforeTheTeamArrivesIsSafe() throws Exception {
        // Passes if nothing throws, because it has no assertions.
        signIn("u1", "1");
        FragmentActivity main = (FragmentActivity) drawer("1");
        // Runs the pending transaction so the overview is really added before it is replaced.
        main.getSupportFragmentManager().executePendingTransactions();
        // The empty fragment replaces the overview before the team data can arrive.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new Fragment()).commitNow();
        // Twenty rounds of a 50 ms sleep and an idle main looper, about one second, let any late
        // response reach the overview after it is gone.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * commitNow attaches the fragment at once, so the next waitRows sees its list.
     */
    private static void show(Activity main, Fragment fragment) {
        ((FragmentActivity) main).getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    @Test
    public void sharedPlayersAndStandingsListsShowTheTeamAskedForNext() throws Exception {
        signIn("u1", "1");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new PlayerAndSupporterListFragment();
        show(main, PlayerAndSupporterListFragment.newInstance("1"));
        waitRows(main, "Kees Bakker");
        // The empty fragment in between removes the first list. Waiting for "Anna" then succeeds
        // only if the new list loads team 5 and does not keep team 1's rows.
        show(main, new Fragment());
        show(main, PlayerAndSupporterListFragment.newInstance("5"));
        waitRows(main, "Anna");

        new StandingsListFragment();
        show(main, StandingsListFragment.getInstance("1"));
        waitRows(main, "VV De Club 1");
        show(main, new Fragment());
        // The standings list gets the same check: team 1 first, then team 5's league.
        show(main, StandingsListFragment.getInstance("5"));
        waitRows(main, "SC Stad VR1");
    }

    @Test
    public void teamWithoutReportsOrChatsShowsNoData() throws Exception {
        signIn("u1", "4");
        // Team 4 is labelled E1 in the drawer.
        Activity main = drawer("E1");
        waitRows(main, "Competitie");

        tab(main, 4);
        // The title text view is shared by the tabs, so wait for the reports list's own empty view.
        waitFor(() -> list(main).getEmptyView() != null && list(main).getEmptyView().getVisibility() == View.VISIBLE);
        // The empty view shows the shared "no data" text.
        assertEquals(main.getString(R.string.global_no_data_title), text(list(main).getEmptyView()));
        // The title row still reads "Verslagen".
        assertEquals("Verslagen", rows(main).get(1));
    }

    /** The main screen showing the given list fragment in its content. */
    private Activity show(Fragment list) {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commit() schedules the transaction instead of running it at once as commitNow does, so
        // the caller gets the screen before the fragment is added.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, list).commit();
        return main;
    }

    @Test
    public void reportsTabWithoutClubSettingsShowsNoDataAndAReusedTabTheNewTeamsReports() throws Exception {
        signIn("u1", "1");
        // The stored club settings are saved here so they can be put back after the empty case.
        String settings = prefs().getString(SETTINGS, null);
        new ReportsListFragmentTest();
        ReportsListFragmentTest e1 = ReportsListFragmentTest.newInstance("4");
        Activity main = show(e1);
        // A header view is added to the list before its screen has run the transaction.
        e1.addHeaderView(new TextView(main));
        prefs().edit().remove(SETTINGS).commit(); // read as the list opens
        // With the settings gone when the list opened, its empty view must turn visible.
        waitFor(() -> list(main).getEmptyView() != null && list(main).getEmptyView().getVisibility() == View.VISIBLE);
        // Restoring the settings lets the later lists load reports again.
        prefs().edit().putString(SETTINGS, settings).commit();

        // The tab host detaches a tab's list and attaches it again; the team overview reuses it.
        new ReportsListFragmentTest();
        Activity other = show(ReportsListFragmentTest.newInstance("1"));
        // Team 1's list shows "Ruime zege", the report that must be absent from team 5's rows.
        waitRows(other, "Ruime zege");
        ReportsListFragmentTest reports = ReportsListFragmentTest.newInstance("5");
        FragmentManager fragments = ((FragmentActivity) other).getSupportFragmentManager();
        // Detach and then attach mimic the tab host reusing a list for another team.
        fragments.beginTransaction().detach(reports).commitNow();
        fragments.beginTransaction().attach(reports).commitNow();
        // After being attached again, the list must show team 5's "VR1 wint" report and none of
        // team 1's rows.
        assertFalse(waitRows(other, "VR1 wint").toString().contains("Ruime zege"));
    }

    /**
     * The same key that MiscTest.signIn writes the club settings under.
     */
    private static final String SETTINGS = "com.synotro.amateurvoetballapp.club.settings";
}
