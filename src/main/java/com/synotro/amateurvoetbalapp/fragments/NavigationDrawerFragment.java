/*
 * Builds the drawer list from entries that earlier screens saved in preferences, and turns each
 * row tap into a callback on the host activity. onAttach casts the host to
 * NavigationDrawerCallbacks, so the host must implement them. The host must also call setUp with
 * its drawer: setUp supplies the DrawerLayout and toggle that selectItem, onConfigurationChanged
 * and onOptionsItemSelected use. The menu is rebuilt from preferences each time the view is
 * created, so changes to the stored club settings or teams show only after the next rebuild. Each
 * row carries its target class and arguments as view tags, and selectItem reads them back to
 * choose the callback overload.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.SettingsActivity;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.utils.Menu.BDMMenu;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drawer menu of MainActivity, built with BDMMenu from the club settings (news feeds, web pages)
 * and the stored own and followed teams. A click is passed on to the activity through
 * NavigationDrawerCallbacks; position 0 (Start) is selected when the activity first opens.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Two overloads: web page rows send a Bundle holding url and title together, and every other
     * row sends a String or null.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position, Class tag, String param);

        void onNavigationDrawerItemSelected(int position, Class tag, Bundle bundle);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private boolean mFromSavedInstanceState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callbacks fails here with ClassCastException when the
        // fragment is attached, not later on the first tap.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the activity is being recreated and already holds its
        // content fragment. setUp reads this flag to avoid selecting Start again.
        mFromSavedInstanceState = savedInstanceState != null;
        // Needed to receive the home button for the drawer toggle
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        // The adapter comes from a menu built fresh on every onCreateView.
        listView.setAdapter(buildMenu().getAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The view is passed along because the target class and arguments sit in its tags,
                // not in the position.
                selectItem(position, view);
            }
        });
        return listView;
    }

    /**
     * Appends the rows in display order: Start, the club screens, the news feeds with Facebook and
     * Twitter, the own and followed teams, the web pages and settings. The third argument of
     * createMenuItem is the section a row is grouped under.
     */
    private BDMMenu buildMenu() {
        SharedPreferences settings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
        ClubSettings clubSettings = null;
        try {
            // Reads the string ClubDAO.getClub committed under this key. A parse failure only
            // prints the stack trace.
            JSONObject clubSettingsJSONObject = new JSONObject(settings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Gson returns null for an empty string, so a missing entry leaves myTeam or followedTeams
        // null, and the checks below handle that.
        Team myTeam = new Gson().fromJson(settings.getString("com.synotro.amateurvoetballapp.my.team", ""), Team.class);
        // The TypeToken keeps the generic Map<String, Team> type, which Gson needs to build Team
        // values instead of plain maps.
        Map<String, Team> followedTeams = new Gson().fromJson(settings.getString("com.synotro.amateurvoetballapp.my.follow.teams", ""), new TypeToken<Map<String, Team>>() {
        }.getType());

        String baseUrl = getString(R.string.base_url);
        String club = getString(R.string.navigation_section_club);
        String news = getString(R.string.fragment_news_action_bar_title);
        String teams = getString(R.string.navigation_section_teams);
        String more = getString(R.string.navigation_section_more);

        BDMMenu menu = new BDMMenu(getActivity());
        // Items without a section come first, so Start is position 0
        menu.createMenuItem(getString(R.string.navigation_start), R.drawable.ic_launcher, "", StartFragment.class, null);

        menu.createMenuItem(getString(R.string.fragment_club_information_action_bar_title), R.drawable.ava2, club, ClubInformationFragment.class, null);
        menu.createMenuItem(getString(R.string.fragment_program_and_results_action_bar_title), R.drawable.club_color_icon_schema, club, ProgramAndResultsFragment.class, null);
        menu.createMenuItem(getString(R.string.fragment_cancelled_matches_action_bar_title), R.drawable.icon_uitslagen, club, CancelledMatchesListFragment.class, null);
        menu.createMenuItem(getString(R.string.fragment_chat_live_list_action_bar_title), R.drawable.icon_ball, club, ChatLiveListFragment.class, null);
        menu.createMenuItem(getString(R.string.fragment_reports_list_action_bar_title), R.drawable.icon_verslag, club, LatestLiveChatReportsFragment.class, null);

        // One row per club news feed. Its id goes in the bundle under newsId, the key
        // NewsListFragment reads, and its icon is a path appended to the base URL.
        for (ClubSettings.Link feed : clubSettings.getNewsFeeds()) {
            Bundle args = new Bundle();
            args.putString("newsId", feed.getId());
            menu.createMenuItem(feed.getTitle(), baseUrl + feed.getIcon(), news, NewsListFragment.class, args);
        }
        menu.createMenuItem(getString(R.string.navigation_facebook), R.drawable.com_facebook_profile_default_icon, news, FacebookListFragment.class, null);
        menu.createMenuItem(getString(R.string.fragment_twitter_action_bar_title), R.drawable.ic_action_stat_reply, news, TwitterListFragment.class, null);

        // The teams section always gets one row for the own team: its overview when one is stored,
        // otherwise the selection row.
        if (myTeam != null) {
            Bundle args = new Bundle();
            args.putString("team", myTeam.getUid());
            menu.createMenuItem(myTeam.getName(), R.drawable.club_colors_icon_player, teams, TeamOverViewFragment.class, args);
        } else {
            // No class: MainActivity then asks to log in or to choose a team
            menu.createMenuItem(getString(R.string.fragment_my_team_selection_action_bar_title), R.drawable.club_colors_icon_player, teams);
        }
        if (followedTeams != null) {
            for (Team team : followedTeams.values()) {
                // A followed team whose uid equals the own team's is skipped so it is not listed
                // twice. With no own team, every followed team gets a row.
                if (myTeam == null || !team.getUid().equals(myTeam.getUid())) {
                    Bundle args = new Bundle();
                    args.putString("team", team.getUid());
                    menu.createMenuItem(team.getName(), R.drawable.club_colors_icon_player, teams, TeamOverViewFragment.class, args);
                }
            }
        }

        // Each web page row carries both url and title: WebFragment loads one and shows the other
        // as the screen title. selectItem passes this bundle on unchanged.
        for (ClubSettings.Link page : clubSettings.getWebPages()) {
            Bundle args = new Bundle();
            args.putString("url", page.getUrl());
            args.putString("title", page.getTitle());
            menu.createMenuItem(page.getTitle(), baseUrl + page.getIcon(), more, WebFragment.class, args);
        }
        // The settings row targets an activity class rather than a fragment.
        menu.createMenuItem(getString(R.string.global_settings_title), android.R.drawable.ic_menu_preferences, more, SettingsActivity.class, null);

        // Both colors must be strings Color.parseColor accepts, such as #RRGGBB. Any other value
        // throws IllegalArgumentException.
        menu.setHeaderColor(Color.parseColor(clubSettings.getPrimaryAppColor()), Color.parseColor(clubSettings.getSecondaryAppColor()));
        // Called once, after every row has been added and before onCreateView takes the adapter.
        menu.build();
        return menu;
    }

    /**
     * Reads the tags MenuListAdapter put on the row; the overload is chosen by the class, not by
     * the web tag.
     */
    private void selectItem(int position, View view) {
        // Both ids serve only as unique tag keys, not as resources.
        Class<?> aClass = (Class<?>) view.getTag(R.fraction.fragment_class);
        Object args = view.getTag(R.string.args);
        // A row without a class is treated as a header, unless its args tag is the teammenu marker
        // that the team selection row carries.
        if (aClass == null && !"teammenu".equals(args)) {
            // section header
            return;
        }
        // Relies on mDrawerLayout and mFragmentContainerView, which setUp assigns, so setUp must
        // run before the first tap.
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        if (aClass == WebFragment.class) {
            mCallbacks.onNavigationDrawerItemSelected(position, aClass, (Bundle) args);
        } else if (aClass == null) {
            // The team selection row reaches the host as TeamOverViewFragment with a null
            // parameter.
            mCallbacks.onNavigationDrawerItemSelected(position, TeamOverViewFragment.class, (String) null);
        } else {
            // The args tag is passed only when it is a String; a tag of any other type, a Bundle
            // included, is sent as null.
            mCallbacks.onNavigationDrawerItemSelected(position, aClass, args instanceof String ? (String) args : null);
        }
    }

    /**
     * The host calls this once its layout exists. fragmentId is the container view of this
     * fragment, which closeDrawer uses to find the drawer to close.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // Uses the framework action bar, so the host theme must provide one.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // As a drawer listener, the toggle updates the home indicator while the drawer opens and
        // closes. It also handles the home button taps that onOptionsItemSelected forwards.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, android.R.drawable.ic_menu_sort_by_size,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the drawer has restored its open or closed state;
        // run at once, it could show the wrong indicator.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // The activity adds no content itself; a restored activity keeps its fragment
        if (!mFromSavedInstanceState) {
            // Position 0 matches the Start row, which buildMenu adds first.
            mCallbacks.onNavigationDrawerItemSelected(0, StartFragment.class, (String) null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must be told about configuration changes such as rotation so that its
        // indicator stays in step.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A home button tap handled by the toggle opens or closes the drawer and stops here; other
        // items fall through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
