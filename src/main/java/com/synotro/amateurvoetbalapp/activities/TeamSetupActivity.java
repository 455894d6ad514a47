/*
 * Runs the team-setup screen: it reads club colours from shared preferences, requests the club's
 * teams through TeamDAO, and only when they arrive builds a ViewPager with an own-team page and a
 * followed-teams page, or just the followed-teams page when the intent carries any extras. Public
 * methods give the hosted pages the team list, a grouped list adapter, the chosen own team and
 * page switching. The menu button moves from the first page to the second; on the last page it
 * stores the followed teams, sends them for the saved user, then follows the own team with the
 * device identifier, and on success records the choices and opens MainActivity.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.adapters.SeparatedListAdapter;
import com.synotro.amateurvoetbalapp.adapters.TeamSetupListViewAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.fragments.MySupportedTeamFragment;
import com.synotro.amateurvoetbalapp.fragments.MyTeamSelectionFragment;
import com.synotro.amateurvoetbalapp.net.dao.AppUserDAO;
import com.synotro.amateurvoetbalapp.net.dao.TeamDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamSetupActivity extends FragmentActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Page positions in the pager; in support-only mode the single page sits at position 0
     * (MY_TEAM_TAB) even though it shows the followed-teams fragment.
     */
    public static final int MY_TEAM_TAB = 0;
    public static final int MY_FOLLOWED_TEAMS_TAB = 1;

    private ViewPager mViewPager;

    /**
     * Null until the getTeams response arrives; getTeams, getAdapter and nextActivity all read it.
     */
    private ArrayList<Team> mTeams;

    private Context mContext;

    private ClubSettings mClubSettings;

    private SharedPreferences mSettings;

    private Menu mMenu;

    /**
     * Set through setMyTeam; while it stays null, finishTeamSetup treats the setup as support-only
     * and skips the own-team follow call.
     */
    private String mMyTeamUid = null;
    /**
     * Filled from the keys of the selected-teams map just before finishTeamSetup, which joins them
     * into the list sent to the server.
     */
    private ArrayList<String> mMyFollowedTeams;

    /**
     * Becomes true only after the server answered HTTP 200 to following the own team; nextActivity
     * then stores that team's JSON.
     */
    private boolean mMyTeamFollowed = false;
    private boolean mMyFollowedTeamFollowed = false;

    private Device mDevice;
    private User mUser;

    /**
     * True when the launching intent has any extras at all; then the pager has one page and the
     * menu item reads done from the start.
     */
    public boolean mSupportOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_setup);
        mContext = this;

        // The device, the user, the club settings and the saved choices all live in this one
        // preferences file.
        mSettings = getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);

        JSONObject clubSettingsJSONObject = null;
        try {
            // A missing setting reads as "", which fails to parse, and then mClubSettings is not
            // set; the screen then keeps its default colours.
            clubSettingsJSONObject = new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TeamDAO teamDAO = new TeamDAO(mContext);
        // The pager and its listener are built only inside this callback, so mViewPager and
        // mSectionsPagerAdapter stay null until the teams arrive.
        teamDAO.getTeams(getString(R.string.public_api_key), new ResponseHandler<ArrayList<Team>>() {
            @Override
            public void responseReceived(ArrayList<Team> items) {
                super.responseReceived(items);
                mTeams = items;
                // Create the adapter that will return a fragment for each of the
                // primary sections of the activity.
                mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

                // Set up the ViewPager with the sections adapter.
                mViewPager = (ViewPager) findViewById(R.id.pager);
                mViewPager.setAdapter(mSectionsPagerAdapter);

                // Retitles the menu item and action bar as the user swipes: next on the own-team
                // page, done on the followed-teams page. It relies on mMenu, which
                // onCreateOptionsMenu sets.
                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        if (!mSupportOnly) {
                            if (position == MY_TEAM_TAB) {
                                mMenu.findItem(R.id.action_settings).setTitle(R.string.global_next_title);
                                getActionBar().setTitle(getString(R.string.fragment_my_team_selection_action_bar_title));

                            }
                            if (position == MY_FOLLOWED_TEAMS_TAB) {
                                mMenu.findItem(R.id.action_settings).setTitle(R.string.global_done_title);
                                getActionBar().setTitle(getString(R.string.fragment_my_supported_team_action_bar_title));
                            }
                        } else {
                            getActionBar().setTitle(getString(R.string.fragment_my_supported_team_action_bar_title));
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        });
        // The adapter, the listener and the menu read mSupportOnly when they run, not when the
        // request starts.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mSupportOnly = true;
        }
        // Without club settings the action bar keeps its default look.
        if (mClubSettings != null)
            ActionbarConfig.AvaActionBar(this, mClubSettings.getPrimaryAppColor(), mClubSettings.getSecondaryAppColor(), getResources().getString(R.string.fragment_my_team_selection_action_bar_title), mSupportOnly);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.team_setup, menu);
        mMenu = menu;

        // The first press either advances (two pages) or finishes (support-only), and the title
        // matches.
        if (!mSupportOnly) {
            menu.findItem(R.id.action_settings).setTitle(R.string.global_next_title);
        } else {
            menu.findItem(R.id.action_settings).setTitle(R.string.global_done_title);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Until the teams have loaded there is no pager, and the item does nothing.
        if (id == R.id.action_settings && mViewPager != null) {
            // Reads as: on the followed-teams page, or on the own-team page when its item already
            // says done, which is the single page of support-only mode; either case finalises the
            // setup.
            if(mViewPager.getCurrentItem() == MY_FOLLOWED_TEAMS_TAB || mViewPager.getCurrentItem() == MY_TEAM_TAB && item.getTitle().equals(getString(R.string.global_done_title))) {
                // The selection comes from the fragment's static instance, not from the pager; it
                // is saved as a JSON map keyed by team uid, and those keys become
                // mMyFollowedTeams.
                MySupportedTeamFragment mySupportedTeamFragment = MySupportedTeamFragment.getInstance();
                HashMap<String, Team> selectedTeams = mySupportedTeamFragment.getSupportTeams();
                mSettings.edit().putString("com.synotro.amateurvoetballapp.my.follow.teams", new Gson().toJson(selectedTeams)).commit();
                mMyFollowedTeams = new ArrayList<>();
                for (String teamUuid : selectedTeams.keySet()) {
                    mMyFollowedTeams.add(teamUuid);
                }
                finishTeamSetup();
            }
            else if(mViewPager.getCurrentItem() == MY_TEAM_TAB && !item.getTitle().equals(R.string.global_done_title)) {
                // Otherwise, on the own-team page, the press moves to the followed-teams page and
                // relabels the item, so the next press finishes.
                mViewPager.setCurrentItem(MY_FOLLOWED_TEAMS_TAB, true);
                item.setTitle(R.string.global_done_title);
            }
            // Consumes the press so the superclass does not also handle it.
            return true;
        }
        else if(id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public ArrayList<Team> getTeams() {
        return mTeams;
    }

    /**
     * Sends the followed-team list for the stored user and, unless supportOnly, then follows the
     * own team with this device's identifier. nextActivity runs only after each needed call
     * returns HTTP 200; any other status leaves the user on this screen with nothing more done.
     */
    private void finishTeamSetup() {
        // With no own team picked, the setup is finished as support-only, so the own-team follow
        // call is skipped and only the followed teams are sent. mSupportOnly itself stays, as the
        // pager's page count rests on it.
        final boolean supportOnly = mSupportOnly || mMyTeamUid == null;

        mDevice = new Gson().fromJson(mSettings.getString("com.synotro.amateurvoetbalapp.device", ""), Device.class);
        mUser = new Gson().fromJson(mSettings.getString("com.synotro.amateurvoetbalapp.user", ""), User.class);

        // Comma-separated list of the followed team uids
        String followedTeamsList = "";
        // Joins the uids with commas and no trailing one: uids a, b and c give a,b,c; a single uid
        // gives just that uid; an empty list leaves the string empty.
        for (int i = 0; i < mMyFollowedTeams.size(); ++i) {
            if(i >=0 && i < mMyFollowedTeams.size() -1)
                followedTeamsList += mMyFollowedTeams.get(i) + ",";
            if(i == mMyFollowedTeams.size() -1)
                followedTeamsList += mMyFollowedTeams.get(i);
        }

        AppUserDAO appUserDAO = new AppUserDAO(mContext);
        appUserDAO.saveFollowedTeams(getString(R.string.public_api_key), followedTeamsList, mUser, new ResponseHandler<User>() {
            @Override
            public void responseReceived(User item, int statusCode) {
                super.responseReceived(item, statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    if (!supportOnly) {
                        TeamDAO teamDAO = new TeamDAO(mContext);
                        // Nested inside the first response so that the own team is followed only
                        // after the followed-team list has been saved.
                        teamDAO.followTeam(mMyTeamUid, mDevice.getUniqueIdentifier(), new ResponseHandler<Team>() {
                            @Override
                            public void responseReceived(Team item, int statusCode) {
                                super.responseReceived(item, statusCode);
                                if (statusCode == HttpURLConnection.HTTP_OK) {
                                    mMyTeamFollowed = true;
                                    nextActivity();
                                }
                            }
                        });
                    } else {
                        // Support-only path: the saved followed list alone completes the setup.
                        mMyFollowedTeamFollowed = true;
                        nextActivity();
                    }
                }
            }
        });
    }

    /**
     * Persists the outcome and leaves: the own team's full JSON, found by uid in mTeams, when it
     * was followed, then two flags marking the team selection as done and the followed teams as
     * changed.
     */
    private void nextActivity() {
        if (mMyTeamFollowed) {
            for (Team team : mTeams) {
                if (team.getUid().equals(mMyTeamUid)) {
                    mSettings.edit().putString("com.synotro.amateurvoetballapp.my.team", new Gson().toJson(team, Team.class)).commit();
                }
            }
        }
        mSettings.edit().putBoolean("com.synotro.amateurvoetbalapp.team.selection", true).commit();
        mSettings.edit().putBoolean("com.synotro.amateurvoetbalapp.following_teams_changed", true).commit();

        Intent mainActivity = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity in the task, and finish()
        // closes this screen too.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivity);
        finish();
    }

    /**
     * Only records the uid; nothing is sent until finishTeamSetup.
     */
    public void setMyTeam(String myTeam) {
        mMyTeamUid = myTeam;
    }

    /**
     * Needs the pager, so it only works after the teams have loaded.
     */
    public void setActiveFragment(int fragment) {
        mViewPager.setCurrentItem(fragment, true);
    }


    /**
     * Builds one list section per group from sortList, in the order the groups first appear. Each
     * header comes from the category of the section's first team, which stands for the whole
     * section because sortList grouped by it; categories outside the four known types get the
     * Overig header. Must only be called after the teams have loaded, since it iterates mTeams.
     */
    public ListAdapter getAdapter() {
        Map<String, ArrayList<Team>> sectionedEvents = sortList(mTeams);
        SeparatedListAdapter separatedListAdapter = new SeparatedListAdapter(mContext, R.layout.listview_header);
        if (mClubSettings != null)
            separatedListAdapter.setColors(Color.parseColor(mClubSettings.getPrimaryAppColor()), Color.parseColor(mClubSettings.getSecondaryAppColor()));
        Collection<ArrayList<Team>> teamCollection = sectionedEvents.values();
        List<ArrayList<Team>> temp = new ArrayList<ArrayList<Team>>(teamCollection);

        for (ArrayList<Team> section : temp) {
            TeamSetupListViewAdapter adapter = new TeamSetupListViewAdapter(mContext, section);
            // Categories are compared case-insensitively against the resource strings, the same
            // way sortList compares them.
            if (section.get(0).getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_females).toLowerCase())) {
                separatedListAdapter.addSection(getResources().getString(R.string.team_header_text_females), adapter);
            } else if (section.get(0).getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_juveniles).toLowerCase())) {
                separatedListAdapter.addSection(getResources().getString(R.string.team_header_text_juveniles), adapter);
            } else if (section.get(0).getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_seniors).toLowerCase())) {
                separatedListAdapter.addSection(getResources().getString(R.string.team_header_text_seniors), adapter);
            } else if (section.get(0).getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_youth).toLowerCase())) {
                separatedListAdapter.addSection(getResources().getString(R.string.team_header_text_youth), adapter);
            } else {
                separatedListAdapter.addSection("Overig", adapter);
            }
        }
        return separatedListAdapter;
    }

    /**
     * Groups teams under their lowercased category when it matches one of the four known types,
     * and otherwise under the match_type_other_name string. For example, teams of the seniors
     * type, the youth type, the seniors type in other case and an unknown category give three
     * sections in that order: seniors with two teams, youth with one, other with one.
     */
    private Map<String, ArrayList<Team>> sortList(ArrayList<Team> showItems) {
        Map<String, ArrayList<Team>> sections = new LinkedHashMap<>();

        for (Team item : showItems) {
            String sectionId;
            if (item.getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_females).toLowerCase())
                    || item.getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_juveniles).toLowerCase())
                    || item.getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_seniors).toLowerCase())
                    || item.getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_youth).toLowerCase()))
                sectionId = item.getCategory().toLowerCase();
            else
                sectionId = getString(R.string.match_type_other_name);
            // Each section list is created holding its first team, so no section is ever empty;
            // getAdapter's get(0) relies on this.
            if (sections.containsKey(sectionId)) {
                sections.get(sectionId).add(item);
            } else {
                ArrayList<Team> teamSection = new ArrayList<>();
                teamSection.add(item);
                sections.put(sectionId, teamSection);
            }
        }
        // The copy is also a LinkedHashMap, so the first-seen order of sections is kept.
        Map<String, ArrayList<Team>> sectionedTeams = new LinkedHashMap<>();
        sectionedTeams.putAll(sections);

        return sectionedTeams;
    }

    @Override
    public void onBackPressed() {
        // Back on the followed-teams tab returns to the own-team tab instead of closing the
        // screen; before the teams have loaded there is no pager and back closes it.
        switch (mViewPager == null ? MY_TEAM_TAB : mViewPager.getCurrentItem()) {
            case MY_TEAM_TAB:
                finish();
                break;
            case MY_FOLLOWED_TEAMS_TAB:
                mViewPager.setCurrentItem(MY_TEAM_TAB, true);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;
            // In support-only mode every position yields the followed-teams fragment, and getCount
            // keeps that to one page.
            if (mSupportOnly) {
                fragment = new MySupportedTeamFragment();
            } else {
                switch (position) {
                    case MY_TEAM_TAB:
                        fragment = new MyTeamSelectionFragment();
                        break;
                    case MY_FOLLOWED_TEAMS_TAB:
                        fragment = new MySupportedTeamFragment();
                        break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Read when the adapter is attached, so mSupportOnly must already hold its final value
            // by then.
            if (mSupportOnly)
                return 1;
            return 2;
        }
    }
}
