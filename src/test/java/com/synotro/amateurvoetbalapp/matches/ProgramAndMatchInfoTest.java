/*
 * Robolectric tests of the match screens against the test club server: program and results,
 * cancelled matches, match info with availability, and the chat button. Each test signs in through
 * MatchesBase, opens a drawer entry and compares rows as flattened text. Match info is built from
 * the intent a row tap recorded, through info(), which keeps at most one MatchInfoActivity alive;
 * closeInfo() ends it after each test. Some tests change stored preferences or server state
 * partway. Others hold the server's lock to delay its answers until a screen has moved on.
 */
package com.synotro.amateurvoetbalapp.matches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.ChatLiveActivity;
import com.synotro.amateurvoetbalapp.activities.MatchInfoActivity;
import com.synotro.amateurvoetbalapp.adapters.LatestLiveChatsAdapter;
import com.synotro.amateurvoetbalapp.adapters.MatchesAdapter;
import com.synotro.amateurvoetbalapp.adapters.NewsListAdapter;
import com.synotro.amateurvoetbalapp.adapters.PlayersAndSupportersAdapter;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.News;
import com.synotro.amateurvoetbalapp.api.model.Supporter;
import com.synotro.amateurvoetbalapp.net.dao.MatchDAO;
import com.synotro.amateurvoetbalapp.net.dao.ResultDAO;
import com.synotro.amateurvoetbalapp.net.dao.TeamDAO;
import com.synotro.clubserver.ClubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** Program and results, cancelled matches, match info, availability and the chat button. */
public class ProgramAndMatchInfoTest extends MatchesBase {

    /**
     * Controller of the open match info, or null; kept so it can be paused, stopped and destroyed
     * before the next one opens.
     */
    private ActivityController<MatchInfoActivity> info;

    /** Opens the match info a list tap asked for (the previous one is closed, as going back does). */
    private Activity info(Intent intent) {
        if (info != null) {
            // Torn down in lifecycle order, as leaving the screen would do.
            info.pause().stop().destroy();
            info = null;
        }
        if (intent != null) {
            // Built from the tapped row's intent so the match extra reaches the activity.
            info = Robolectric.buildActivity(MatchInfoActivity.class, intent).setup();
        }
        return info == null ? null : info.get();
    }

    /**
     * Leaves the match info as going back does: every match info shows the one static, retained
     * MatchInfoFragment, so another one opened while this one lives would stay empty.
     */
    @After
    public void closeInfo() {
        info(null);
    }

    /** The program tab of "Programma en uitslagen", once it shows the seeded matches. */
    private Activity program() throws InterruptedException {
        Activity main = drawer("Programma en uitslagen");
        // The seeded SC Stad VR1 match appearing means the program rows have loaded.
        waitRows(main, "SC Stad VR1");
        return main;
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void programShowsMatchesByDayAndResultsTabTheResults() throws Exception {
        signIn("u1", "1");
        Activity main = program();

        List<String> program = rows(main);
        // Header text for today's date in the format the program shows.
        String today = new SimpleDateFormat("EEEE d MMMM yyyy").format(new Date());
        // Today's header, then its two matches (the cancelled one first, by time), then the next day.
        assertEquals(today, program.get(0));
        assertEquals("Afgelast | RKVV Noord 3 | VV De Club 2", program.get(1));
        assertEquals("14:30 | VV De Club 1 | SV Oranje 1", program.get(2));
        // Day headers and match rows together.
        assertEquals(11, program.size());

        // Tab 1 is the results list.
        tab(main, 1);
        List<String> results = waitRows(main, "3 - 1");
        assertTrue(results.contains("VV De Club 1 - FC Dorp 1 | 3 - 1"));
        assertTrue(results.contains("SC Stad 1 - VV De Club 1 | 0 - 1"));
        // Total result rows in the seeded data.
        assertEquals(9, results.size());
    }

    @Test
    public void cancelledMatchOpensItsInfoWithTheChatDisabled() throws Exception {
        signIn("u1", "1");
        Activity main = drawer("Afgelastingen");

        List<String> cancelled = waitRows(main, "RKVV Noord 3");
        // Two cancelled rows in the seeded data.
        assertEquals(2, cancelled.size());
        Activity m6 = info(tap(main, "RKVV Noord 3"));

        assertEquals("RKVV Noord 3 - VV De Club 2", shown(m6, R.id.fragment_match_info_match_title));
        Button chat = m6.findViewById(R.id.fragment_match_info_button_chat_live);
        assertFalse(chat.isEnabled());
        // A cancelled match's chat button is disabled and its text says the match is cancelled.
        assertEquals(m6.getString(R.string.fragment_match_info_match_is_cancelled), chat.getText().toString());
    }

    /**
     * Preference key of the stored club settings, removed and put back in the test below.
     */
    private static final String SETTINGS = "com.synotro.amateurvoetballapp.club.settings";

    @Test
    public void cancelledMatchesShowWithoutClubSettingsAndAnUnreadableDateShowsNoData() throws Exception {
        signIn("u1", "1");
        // Saved so it can be restored after the list has opened without it.
        String settings = prefs().getString(SETTINGS, null);
        Activity main = drawer("Afgelastingen");
        prefs().edit().remove(SETTINGS).commit(); // read as the list opens
        // Still both rows, though the settings were gone when the list read them.
        assertEquals(2, waitRows(main, "RKVV Noord 3").size());
        // Restored so the second opening below has settings again.
        prefs().edit().putString(SETTINGS, settings).commit();

        JsonObject m6 = state.matches.getAsJsonObject("m6");
        m6.addProperty("start_date", m6.get("start_date").getAsString().substring(0, 16)); // no seconds, no zone
        Activity again = drawer("Afgelastingen");
        // The list shows its empty view when no match can be listed; the wait covers the server
        // answer.
        waitFor(() -> list(again).getEmptyView() != null && list(again).getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.global_no_data_title), text(list(again).getEmptyView()));
    }

    @Test
    public void matchInfoShowsDetailsAndPlayersAndOpensTheChatOnMatchDay() throws Exception {
        signIn("u1", "1");
        Activity main = program();
        Activity m7 = info(tap(main, "SV Oranje 1"));

        assertEquals("VV De Club 1 - SV Oranje 1", shown(m7, R.id.fragment_match_info_match_title));
        assertEquals("Competitie", shown(m7, R.id.fragment_match_info_textview_match_type));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), shown(m7, R.id.fragment_match_info_textview_date));
        assertEquals("14:30", shown(m7, R.id.fragment_match_info_textview_start_time));
        // Start 14:30 and gathering 13:30 are m7's seeded times.
        assertEquals("13:30", shown(m7, R.id.fragment_match_info_textview_gathering_time));
        assertEquals("R. de Wit", shown(m7, R.id.fragment_match_info_textview_referee));
        assertEquals("Verzamelen in de kantine", shown(m7, R.id.fragment_match_info_textview_notes_coach));
        // Players of team 1 and its supporter, by name; the list is as tall as its rows.
        ListView players = m7.findViewById(R.id.fragment_match_info_list_players);
        // Players are loaded after the info opens.
        waitFor(() -> players.getAdapter() != null);
        assertEquals("Jan", text(players.getAdapter().getView(0, null, players)));
        assertEquals("Kees Bakker", text(players.getAdapter().getView(1, null, players)));
        assertEquals("Piet", text(players.getAdapter().getView(2, null, players)));
        // A positive height is an explicit pixel size, since wrap_content and match_parent are
        // negative constants; so the list was sized to its rows.
        assertTrue(players.getLayoutParams().height > 0);

        m7.findViewById(R.id.fragment_match_info_button_chat_live).performClick();
        Intent chat = shadowOf(m7).getNextStartedActivity();
        assertEquals(ChatLiveActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("m7", ((Match) chat.getSerializableExtra("item")).getUid());
        // The chat gets the match as the item extra and showButtons set to true.
        assertTrue(chat.getBooleanExtra("showButtons", false));
    }

    @Test
    public void chatButtonOnAnotherDayShowsTheMatchDateAndAsksAVisitorToLogIn() throws Exception {
        signIn("u1", "1");
        Activity main = program();
        Activity m11 = info(tap(main, "VV Zuid 1"));
        m11.findViewById(R.id.fragment_match_info_button_chat_live).performClick();

        // 7 × 86,400,000 ms = 604,800,000 ms, one week ahead, m11's day in the form the dialog
        // message uses.
        String day = new SimpleDateFormat("d MMMM").format(new Date(System.currentTimeMillis() + 7 * 86400000L));
        assertEquals(m11.getString(R.string.fragment_match_info_live_match_chat_dialog_message, day), dialogMessage());
        // Only the dialog appears; no chat is started.
        assertEquals(null, shadowOf(m11).getNextStartedActivity());

        // Removing the stored user makes the next match info a visitor's.
        prefs().edit().remove("com.synotro.amateurvoetbalapp.user").commit();
        // m7 is today, so the date dialog is ruled out and only the login message is left.
        Activity m7 = info(tap(main, "SV Oranje 1"));
        m7.findViewById(R.id.fragment_match_info_button_chat_live).performClick();

        assertEquals(m7.getString(R.string.continued_without_login_error_message), dialogMessage());
        assertEquals(null, shadowOf(m7).getNextStartedActivity());
    }

    @Test
    public void availabilityIsStoredByTheServerAndShownOnReopening() throws Exception {
        signIn("u1", "1");
        Activity main = program();
        Activity m11 = info(tap(main, "VV Zuid 1"));
        ViewFlipper availability = m11.findViewById(R.id.fragment_match_info_viewflipper_availability);
        // The flipper reaching child 1 marks the current availability as loaded.
        waitFor(() -> availability.getDisplayedChild() == 1);
        Switch attends = m11.findViewById(R.id.fragment_match_info_switch_present);
        assertFalse(attends.isChecked());

        attends.performClick();
        // The server keeps attendance under match and user, here m11/u1.
        waitFor(() -> state.attendance.has("m11/u1"));
        m11.<Switch>findViewById(R.id.fragment_match_info_switch_drive).performClick();
        waitFor(() -> state.attendance.getAsJsonObject("m11/u1").get("drives").getAsBoolean());
        // Setting drive leaves attends set.
        assertTrue(state.attendance.getAsJsonObject("m11/u1").get("attends").getAsBoolean());

        // info() destroys the first match info before this one opens.
        Activity again = info(tap(main, "VV Zuid 1"));
        ViewFlipper shown = again.findViewById(R.id.fragment_match_info_viewflipper_availability);
        waitFor(() -> shown.getDisplayedChild() == 1);
        assertTrue(again.<Switch>findViewById(R.id.fragment_match_info_switch_present).isChecked());
        assertTrue(again.<Switch>findViewById(R.id.fragment_match_info_switch_drive).isChecked());
        // Injured was never touched, so it stays off.
        assertFalse(again.<Switch>findViewById(R.id.fragment_match_info_switch_injured).isChecked());
    }

    @Test
    public void availabilityAnsweredAfterTheInfoIsClosed() throws Exception {
        signIn("u1", "1");
        Activity m11 = info(tap(program(), "VV Zuid 1"));
        ViewFlipper availability = m11.findViewById(R.id.fragment_match_info_viewflipper_availability);
        waitFor(() -> availability.getDisplayedChild() == 1);
        // While this thread holds the server's lock, the click's request is not answered until
        // info(null) has destroyed the activity.
        synchronized (ClubServer.get()) { // the server answers once the info is closed
            m11.findViewById(R.id.fragment_match_info_switch_present).performClick();
            info(null);
        }
        // The answer still reaches the server state after the screen has gone.
        waitFor(() -> state.attendance.has("m11/u1"));
        program(); // later answers: the post's has come too
    }

    @Test
    public void programAnsweredWhileTheResultsTabIsShownAppearsOnComingBack() throws Exception {
        signIn("u1", "1");
        Activity main;
        // The lock is held while the program opens and the results tab is shown; idling lets the
        // program request go out meanwhile.
        synchronized (ClubServer.get()) { // the server answers once the program tab is left
            main = drawer("Programma en uitslagen");
            shadowOf(Looper.getMainLooper()).idle();
            tab(main, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A separate match request, awaited once the lock is released, gives the held-back answers
        // time to be served before the rows are checked.
        await(new Reply<ArrayList<Match>>() {{ new MatchDAO(context).getMatches(key, 14, this); }});
        waitRows(main, "3 - 1");
        // Back on the program tab, the answer that came while results were shown must appear.
        tab(main, 0);
        waitRows(main, "SC Stad VR1");
    }

    /** A list row of cancelled m6, reused for m7 as a scrolling list does, shows m7 as a fresh row does. */
    @Test
    public void rowOfACancelledMatchReusedForAnotherMatchIsNotRed() throws Exception {
        signIn("u1", "1");
        // Fetched directly; only m6 and m7 are kept and sorted by uid, so position 0 is cancelled
        // m6 and position 1 is m7.
        ArrayList<Match> matches = await(new Reply<ArrayList<Match>>() {{ new MatchDAO(context).getMatches(key, 1, this); }}).item;
        matches.removeIf(m -> !m.getUid().equals("m6") && !m.getUid().equals("m7"));
        matches.sort(Comparator.comparing(Match::getUid));
        // A plain activity hosts the adapters; nothing here goes through MainActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        // Without club settings the lists set no primary colour.
        for (ArrayAdapter<Match> adapter : List.of(new MatchesAdapter(activity, matches, R.layout.row_program_overview),
                new MatchesAdapter(activity, matches, R.layout.row_game), new LatestLiveChatsAdapter(activity, matches, R.layout.row_game))) {
            TextView fresh = adapter.getView(1, null, parent).findViewById(R.id.row_game_time);
            // The m6 row is passed as convertView for position 1; it must match a fresh m7 row in
            // text and colour and must not keep a red background.
            TextView reused = adapter.getView(1, adapter.getView(0, null, parent), parent).findViewById(R.id.row_game_time);
            assertEquals(fresh.getText().toString(), reused.getText().toString());
            assertEquals(fresh.getCurrentTextColor(), reused.getCurrentTextColor());
            assertFalse(reused.getBackground() instanceof ColorDrawable && ((ColorDrawable) reused.getBackground()).getColor() == Color.RED);
        }
    }

    @Test
    public void playersWithAttendanceAndTeamReportsShowWithoutClubSettings() throws Exception {
        signIn("u1", "1");
        // Club settings removed before any adapter is built.
        prefs().edit().remove("com.synotro.amateurvoetballapp.club.settings").commit();
        ArrayList<Supporter> players = await(new Reply<ArrayList<Supporter>>() {{
            // Players and supporters of team 1 for m7.
            new TeamDAO(context).getSupportersAndFollowersForTeam(key, "1", "m7", this); }}).item;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayersAndSupportersAdapter adapter = new PlayersAndSupportersAdapter(activity, players);
        for (int i = 0; i < players.size(); i++) {
            View row = adapter.getView(i, null, new ListView(activity));
            // The drive icon shows only for players with an attendance answer.
            assertEquals(players.get(i).getAttendance() != null ? View.VISIBLE : View.GONE,
                    row.findViewById(R.id.row_players_icon_drive).getVisibility());
        }
        // The seeded data has at least one attending player, so the visible case is covered.
        assertTrue(players.stream().anyMatch(p -> p.getAttendance() != null && p.getAttendance().isAttends()));
        ArrayList<News> reports = await(new Reply<ArrayList<News>>() {{ new ResultDAO(context).getWrittenReports(key, "1", this); }}).item;
        // The first written report's row must show its title.
        View report = new NewsListAdapter(activity, reports, R.layout.row_news_team_overview).getView(0, null, new ListView(activity));
        assertEquals(reports.get(0).getTitle(), ((TextView) report.findViewById(R.id.row_news_textview_title)).getText().toString());
    }
}
