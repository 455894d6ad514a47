/*
 * Robolectric tests of the main screen, run against the test club server. open() stores what the
 * earlier screens would leave in shared preferences, then builds MainActivity. The tests then
 * drive its navigation drawer, start list, club information, news feeds and detail screens. Drawer
 * taps go through row() and tap(): the row is scrolled into view, then the main looper is pumped
 * while background answers arrive. items() and clickRow() read and click list contents by model
 * type. started() takes the next activity the screen launched, so each launch is checked once and
 * in order. Some tests alter the seeded server state before opening.
 */
package com.synotro.amateurvoetbalapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.activities.*;
import com.synotro.amateurvoetbalapp.api.model.*;
import com.synotro.amateurvoetbalapp.fragments.*;
import com.synotro.amateurvoetbalapp.net.dao.ClubDAO;
import com.synotro.amateurvoetbalapp.net.dao.TeamDAO;
import com.synotro.amateurvoetbalapp.utils.Menu.BDMMenu;
import com.synotro.amateurvoetbalapp.utils.Menu.MenuItem;
import com.synotro.clubserver.ClubState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class MainScreenTest extends ServerTest {

    /**
     * Built by open(); tests that never call open() leave it null.
     */
    private MainActivity main;

    /** Stores what splash, sign-in and team setup store, then opens the main screen. */
    private void open(String user, String myTeam, String... followed) throws Exception {
        // The club is fetched first, as the splash step does; the reply itself is not kept here.
        await(new Reply<ClubSettings>() {{ new ClubDAO(context).getClub(key, this); }});
        // Registered with no user, so handing the device to the stored user is left to the main
        // screen, which mainScreenHandsTheDeviceToTheStoredUser checks.
        registerDevice("main-device", null);
        Reply<ArrayList<Team>> teams = new Reply<>();
        new TeamDAO(context).getTeams(key, teams);
        HashMap<String, Team> follow = new HashMap<>();
        // The own-team and followed checks are independent, so a team can be stored as both; with
        // myTeam null no own team is stored, which the no-own-team test relies on.
        for (Team team : await(teams).item) {
            if (team.getUid().equals(myTeam)) {
                prefs().edit().putString("com.synotro.amateurvoetballapp.my.team", new Gson().toJson(team)).commit();
            }
            if (Arrays.asList(followed).contains(team.getUid())) {
                follow.put(team.getUid(), team);
            }
        }
        // Everything is committed before the activity is built, so it is in place when
        // MainActivity starts; the user is stored as the server state's JSON text for that user.
        prefs().edit().putString("com.synotro.amateurvoetbalapp.device", "{\"uniqueIdentifier\":\"main-device\"}")
                .putString("com.synotro.amateurvoetballapp.my.follow.teams", new Gson().toJson(follow))
                .putString("com.synotro.amateurvoetbalapp.user", state.users.get(user).toString())
                .putBoolean("com.synotro.amateurvoetbalapp.team.selection", true).commit();
        // setup() runs create, start, resume and makes the activity visible, so the drawer and the
        // first fragment exist on return.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ListView drawer() {
        return (ListView) main.findViewById(R.id.navigation_drawer);
    }

    /** The drawer row with this label, scrolled into view. */
    private View row(String label) {
        ListView drawer = drawer();
        for (int i = 0; i < drawer.getCount(); i++) {
            Object item = drawer.getItemAtPosition(i);
            if (item instanceof MenuItem && ((MenuItem) item).getLabel().equals(label)) {
                // A ListView has child views only for visible rows, so the row is selected to
                // scroll it on screen and the looper is idled to lay it out. The child index is
                // then relative to the first visible position: position 12 with 10 first visible
                // gives child 2.
                drawer.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return drawer.getChildAt(i - drawer.getFirstVisiblePosition());
            }
        }
        // Only MenuItem rows are matched; a label the drawer lacks fails the test here.
        throw new AssertionError("no entry " + label);
    }

    /** Taps a drawer row and returns the screen shown once the answers are in. */
    private Fragment tap(String label) throws InterruptedException {
        View row = row(label);
        int position = drawer().getPositionForView(row);
        drawer().performItemClick(row, position, position);
        // Ten rounds of 50 ms real sleep plus 100 ms of idled looper time let answers from network
        // threads arrive and get posted to the UI before the container is read.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Whatever fragment fills the container now; entries that start an activity are checked
        // through started() instead.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static <T> Stream<T> items(ListView list, Class<T> type) {
        // Walks adapter positions rather than child views, so off-screen items count too, and
        // drops items of any other type.
        return IntStream.range(0, list.getCount()).mapToObj(list::getItemAtPosition).filter(type::isInstance).map(type::cast);
    }

    /**
     * With title null it clicks the first visible Match row, otherwise the first visible News with
     * that title (&& binds tighter than ||). Only on-screen children are searched, and nothing
     * happens when none matches.
     */
    private static void clickRow(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof Match && title == null || item instanceof News && ((News) item).getTitle().equals(title)) {
                list.performItemClick(child, list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
    }

    /**
     * Takes the next started activity from the shadow and checks its class by component name, so
     * each launch is consumed once.
     */
    private Intent started(Class<?> activity) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void drawerOffersEveryScreenWithTheClubsFeedsAndPages() throws Exception {
        // Own team 1, following teams 3 and 5.
        open("u1", "1", "3", "5");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StartFragment);
        // Besides the fixed entries, the team labels 1, A1 and VR1 show that the stored own and
        // followed teams reached the drawer.
        assertEquals(Arrays.asList("Start", "Clubinformatie", "Programma en uitslagen", "Afgelastingen", "Live meepraten",
                "Verslagen", "Clubnieuws", "Jeugdnieuws", "Facebook", "Twitter", "1", "A1", "VR1", "Geschiedenis", "Webshop",
                "Instellingen"), items(drawer(), MenuItem.class).map(MenuItem::getLabel).collect(toList()));
        // A feed's icon is downloaded from the server.
        ImageView icon = (ImageView) row("Jeugdnieuws").findViewById(R.id.drawer_list_item_imageview);
        // The icon is loaded after setup, so this polls until a bitmap is in place.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);

        // Each pair is a drawer label and the fragment class it must put in the container; Start
        // is last so the screen ends where it began.
        Object[][] screens = {{"Clubinformatie", ClubInformationFragment.class}, {"Programma en uitslagen", ProgramAndResultsFragment.class},
                {"Afgelastingen", CancelledMatchesListFragment.class}, {"Live meepraten", ChatLiveListFragment.class},
                {"Verslagen", LatestLiveChatReportsFragment.class}, {"Facebook", FacebookListFragment.class},
                {"Twitter", TwitterListFragment.class}, {"Webshop", WebFragment.class}, {"Start", StartFragment.class}};
        for (Object[] screen : screens) {
            // The label is the assertion message, so a failure names the entry.
            assertEquals((String) screen[0], screen[1], tap((String) screen[0]).getClass());
        }
        // Team and feed entries pass their ids as fragment arguments: A1 is team 3 and Jeugdnieuws
        // feed 2 in the seeded data.
        assertEquals("3", tap("A1").getArguments().getString("team"));
        assertEquals("2", tap("Jeugdnieuws").getArguments().getString("newsId"));
        tap("Instellingen");
        started(SettingsActivity.class);
    }

    @Test
    public void myTeamEntryWithoutOwnTeamAsksToChooseOne() throws Exception {
        // No own team and one followed team, so the drawer offers Mijn team with no team behind
        // it.
        open("u3", null, "2");
        tap("Mijn team");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Geen team", shadowOf(dialog).getTitle());
        // Yes logs out: the user is forgotten and the login screen opens.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled so the button's click handler runs before the launch is read.
        shadowOf(Looper.getMainLooper()).idle();
        started(LoginActivity.class);
        // Read with an empty default, so a removed key and an empty value both pass.
        assertEquals("", prefs().getString("com.synotro.amateurvoetbalapp.user", ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenHandsTheDeviceToTheStoredUser() throws Exception {
        open("u1", "1");
        // open() registered the device without a user, so the user uid appearing in the server's
        // device record can only come from the main screen.
        waitFor(() -> "u1".equals(ClubState.str(state.devices.getAsJsonObject("main-device"), "user_uid")));
    }

    @Test
    public void startShowsLatestNewsAndUpcomingMatchesOfTheChosenTeams() throws Exception {
        open("u1", "1", "3", "5");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_viewpager);
        ListView list = ((StartFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        // The pager and the list both fill from server answers after setup, so the test waits for
        // both adapters and more than three list rows.
        waitFor(() -> pager.getAdapter() != null && list.getAdapter() != null && list.getCount() > 3);
        // Five news items in the header pager.
        assertEquals(5, pager.getAdapter().getCount());
        // Teams 2 and 4 are not chosen; m7 is today, m11 a week ahead.
        assertEquals(Arrays.asList("m7", "m8", "m10", "m11"), items(list, Match.class).map(Match::getUid).collect(toList()));

        // Only the pager's current child views are searched; the one whose header title matches is
        // clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.pager_header_news_title).equals("Nieuwe hoofdsponsor")) {
                pager.getChildAt(i).performClick();
            }
        }
        // The news item travels as a Serializable extra named item.
        assertEquals("Nieuwe hoofdsponsor", ((News) started(NewsDetailActivity.class).getSerializableExtra("item")).getTitle());
        // A null title clicks the first visible match row, m7.
        clickRow(list, null);
        assertEquals("m7", ((Match) started(MatchInfoActivity.class).getSerializableExtra("item")).getUid());
    }

    @Test
    public void startListsADaysMatchesByTimeWithNoonAfterTheMorning() throws Exception {
        // Moved to 11:00 today in the server state before open(), so the client receives it at
        // that time; offset and STAMP build the server's timestamp form.
        state.matches.getAsJsonObject("m7").addProperty("start_date",
                state.today().atTime(11, 0).atOffset(state.offset).format(ClubState.STAMP));
        // Own team 1, following team 2.
        open("u1", "1", "2");
        ListView list = ((StartFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        waitFor(() -> list.getAdapter() != null && list.getCount() > 3);
        // m7 at 11:00 and m6 at 12:00 today, m11 a week ahead.
        assertEquals(Arrays.asList("m7", "m6", "m11"), items(list, Match.class).map(Match::getUid).collect(toList()));
    }

    @Test
    public void clubInformationShowsTheSeededClub() throws Exception {
        open("u1", "1");
        View view = tap("Clubinformatie").getView();
        // Each pair is a view id suffix and the expected text; the id is looked up by name, so
        // address resolves fragment_club_information_textview_address.
        String[][] shown = {{"clubname", "VV De Club"}, {"established", "15-08-1923"}, {"address", "Sportlaan 12"},
                {"postalcode_and_city", "1234 AB Voetbaldorp"}, {"phonenumber", "010-1234567"}, {"email", "info@example.com"},
                {"website", "http://localhost:18089/pages/home.html"}, {"webshop", "http://localhost:18089/pages/webshop.html"},
                {"knvb_number", "BBKY12A"}};
        for (String[] field : shown) {
            assertEquals(field[1], text(view, main.getResources().getIdentifier(
                    "fragment_club_information_textview_" + field[0], "id", main.getPackageName())));
        }
        ImageView logo = (ImageView) view.findViewById(R.id.fragment_club_information_imageview_club);
        // The downloaded logo is 128 pixels wide; any other placeholder bitmap would not pass.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 128);
    }

    /** Opens a news feed from the drawer, checks its titles and opens the detail of one of them. */
    private NewsDetailActivity openNews(String feed, String title, String... titles) throws Exception {
        // Feed entries put a NewsListFragment in the container.
        ListView list = ((NewsListFragment) tap(feed)).getListView();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList(titles), items(list, News.class).map(News::getTitle).collect(toList()));
        clickRow(list, title);
        // The row click only records an intent; building the detail activity from it gives real
        // views that callers can inspect.
        return Robolectric.buildActivity(NewsDetailActivity.class, started(NewsDetailActivity.class)).setup().get();
    }

    private static Menu menu(NewsDetailActivity detail) {
        // A fake menu filled by the activity's own onCreateOptionsMenu, so item visibility can be
        // read without an action bar.
        Menu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void newsFeedListsItsItemsNewestFirst() throws Exception {
        open("u1", "1");
        // Titles expected newest first; the second one is opened.
        NewsDetailActivity detail = openNews("Jeugdnieuws", "E1 kampioen in de najaarscompetitie",
                "Jeugdtoernooi in de vakantie", "E1 kampioen in de najaarscompetitie");
        assertEquals("E1 kampioen in de najaarscompetitie", text(detail.getWindow().getDecorView(), R.id.fragment_news_detail_title));
    }

    @Test
    public void newsDetailSharesAndReadsTheLinkAndHidesReadWithoutOne() throws Exception {
        open("u1", "1");
        String[] feed = {"Nieuwe hoofdsponsor", "Algemene ledenvergadering", "Kantinedienst gezocht"};
        NewsDetailActivity detail = openNews("Clubnieuws", feed[0], feed);
        View view = detail.getWindow().getDecorView();
        // Trimmed because the description may carry surrounding whitespace.
        assertEquals("Bakkerij Van Dam wordt de nieuwe hoofdsponsor van VV De Club.",
                text(view, R.id.fragment_news_detail_description).trim());
        ImageView image = (ImageView) view.findViewById(R.id.fragment_news_detail_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        // This item has a link, so the read action is shown.
        assertTrue(menu(detail).findItem(R.id.read).isVisible());
        // deel is the share action; it starts an ACTION_SEND intent.
        shadowOf(detail).clickMenuItem(R.id.deel);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must start with the title and end with the item's link; the whole text
        // is the failure message.
        assertTrue(text, text.startsWith(feed[0]) && text.endsWith("http://localhost:18089/pages/sponsors.html"));
        shadowOf(detail).clickMenuItem(R.id.read);
        Intent read = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, read.getAction());
        assertEquals("http://localhost:18089/pages/sponsors.html", read.getDataString());

        // The second club news item has no link, so its detail hides the read action.
        assertFalse(menu(openNews("Clubnieuws", feed[1], feed)).findItem(R.id.read).isVisible());
    }

    @Test
    public void detailScreensOpenWithoutStoredClubSettings() {
        News news = new News();
        news.setTitle("Nieuws");
        Intent intent = new Intent(context, NewsDetailActivity.class).putExtra("item", news);
        assertFalse(Robolectric.buildActivity(NewsDetailActivity.class, intent).create().get().isFinishing());
        assertFalse(Robolectric.buildActivity(MatchInfoActivity.class).create().get().isFinishing());
        assertFalse(Robolectric.buildActivity(MessageActivity.class).setup().get().isFinishing());
    }

    @Test
    public void webPageEntryLoadsItsUrl() throws Exception {
        open("u1", "1");
        WebView page = (WebView) tap("Geschiedenis").getView().findViewById(R.id.fragment_general_preferences_webview);
        // The shadow records the last URL the WebView was asked to load.
        assertEquals("http://localhost:18089/pages/geschiedenis.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void drawerRowReusedForAnotherEntryCarriesOnlyThatEntrysTags() throws Exception {
        open("u1", "1");
        // getView gets another row as convertView, as ListView recycling does; the result must
        // carry only the Instellingen tags.
        int settings = drawer().getPositionForView(row("Instellingen"));
        View row = drawer().getAdapter().getView(settings, row("Webshop"), drawer());
        // The fragment_class tag holds the class to open, here the settings activity.
        assertEquals(SettingsActivity.class, row.getTag(R.fraction.fragment_class));
        assertNull(row.getTag(R.string.web));
        assertNull(row.getTag(R.string.args));
        int facebook = drawer().getPositionForView(row("Facebook"));
        // A Facebook row built from the Clubnieuws row must not keep its arguments.
        assertNull(drawer().getAdapter().getView(facebook, row("Clubnieuws"), drawer()).getTag(R.string.args));
    }

    @Test
    public void menuClearedAndBuiltAgainShowsOnlyItsNewEntries() {
        // A plain context is enough: no activity or server is involved.
        BDMMenu menu = new BDMMenu(context);
        menu.createMenuItem("Oud", R.drawable.ic_launcher, "", StartFragment.class, null);
        menu.build();
        // Cleared between builds; the rebuilt adapter must hold only Nieuw.
        menu.clear();
        menu.createMenuItem("Nieuw", R.drawable.ic_launcher, "", StartFragment.class, null);
        menu.build();
        assertEquals(Arrays.asList("Nieuw"), IntStream.range(0, menu.getAdapter().getCount())
                .mapToObj(i -> ((MenuItem) menu.getAdapter().getItem(i)).getLabel()).collect(toList()));
    }
}
