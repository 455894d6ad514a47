/*
 * Shows one team's pages as five icon-only tabs: program, results, standings, players and
 * supporters, and reports. onCreate finds the team by the uid argument, looking first in the
 * stored player team and then in the stored followed teams. onCreateView builds the tabs, tinted
 * with the club colors. onActivityCreated configures the program list and loads the team's banner.
 * onTabChanged sets up the list for each tab the user selects. Every tab's list gets the same team
 * photo header, and all but standings also get the one title view, whose text changes per tab.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Banner;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.parse.TeamParser;
import com.synotro.amateurvoetbalapp.net.dao.TeamDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;
import com.synotro.amateurvoetbalapp.utils.views.AdSwitcherView;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamOverViewFragment extends Fragment implements TabHost.OnTabChangeListener {

    /**
     * Bundle key under which newInstance stores the team uid that onCreate reads back.
     */
    private static final String ARG_TEAM_UID = "team";

    private FragmentTabHost mTabHost;
    private StandingsListFragment mStandingsListFragment;
    private MatchListFragment mMatchListFragment;
    private ResultsListFragment mResultsListFragment;
    private PlayerAndSupporterListFragment mPlayersAndSupportersListFragment;

    private TextView mTitleTextView;

    private Team mTeam;

    private ClubSettings mClubSettings;

    private ImageView mHeaderView;

    private ReportsListFragmentTest mReportsListFragment;

    private RelativeLayout mStandingHeader;

    public static TeamOverViewFragment newInstance(String teamUid) {
        TeamOverViewFragment fragment = new TeamOverViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEAM_UID, teamUid);
        fragment.setArguments(args);
        return fragment;
    }
    public TeamOverViewFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SharedPreferences settings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
            // An empty or missing settings string makes JSONObject throw, which jumps to the catch
            // at the end. That leaves mClubSettings unset and skips the team lookup.
            JSONObject clubSettingsJSONObject = new JSONObject(settings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);


            if (getArguments() != null) {
                String uid = getArguments().getString(ARG_TEAM_UID);

                // check if the team is a player team
                // team is a player team
                String myTeam = settings.getString("com.synotro.amateurvoetballapp.my.team", "");

                // The stored player team is used only when its own uid is the requested one.
                if(myTeam.length() > 0 && new JSONObject(myTeam).optString("uid").equals(uid)){
                    JSONObject jsonTeamObject = new JSONObject(myTeam);
                    mTeam = new TeamParser().getItem(jsonTeamObject);

                } else {
                    //team is a monitored team
                    String myFollowedTeams = settings.getString("com.synotro.amateurvoetballapp.my.follow.teams", "");
                    // The stored followed-teams value is one JSON object text. Wrapping it in
                    // brackets and taking element 0 parses it back as that object, so
                    // "{"a":{"uid":"7"}}" gives the object whose key "a" holds team 7. An empty
                    // stored string gives "[]", and getJSONObject(0) throws into the outer catch.
                    JSONObject jsonObject = new JSONArray("["+myFollowedTeams+"]").getJSONObject(0);
                    ArrayList<Team> teams = new ArrayList<Team>();
                    Iterator<String> iter = jsonObject.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Keys whose value is not an object are skipped one at a time, so the
                        // other teams still load.
                        try {
                            JSONObject teamObject = jsonObject.getJSONObject(key);

                            //building team object
                            Team team = new Team();
                            team.setName(teamObject.optString("name"));
                            team.setBannerClickUrl(teamObject.optString("banner_click_url"));
                            team.setBannerUrl(teamObject.optString("banner_url"));
                            team.setCategory(teamObject.optString("category"));
                            team.setExternalTeamId(teamObject.optString("external_team_id"));
                            team.setKind(teamObject.optString("kind"));
                            team.setTeamPhoto(teamObject.optString("team_photo"));
                            team.setUid(teamObject.optString("uid"));
                            teams.add(team);

                        } catch (JSONException e) {
                        }
                    }

                    //get team from uid
                    for(Team team:teams){
                        if (team.getUid().equals(uid)){
                            mTeam = team;
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_program_and_results, container, false);
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);

        Drawable programIcon = getResources().getDrawable(R.drawable.club_color_icon_schema );
        Drawable resultsIcon = getResources().getDrawable(R.drawable.icon_uitslagen);
        Drawable standingsIcon = getResources().getDrawable(R.drawable.club_colors_icon_klassement);
        Drawable playersAndSupportersIcon = getResources().getDrawable(R.drawable.club_colors_icon_player);
        Drawable reportsIcon = getResources().getDrawable(R.drawable.icon_verslag);

        // SRC_ATOP paints the primary club color over the icon's opaque pixels only, keeping its
        // shape.
        programIcon.setColorFilter(Color.parseColor(mClubSettings.getPrimaryAppColor()), PorterDuff.Mode.SRC_ATOP);
        resultsIcon.setColorFilter(Color.parseColor(mClubSettings.getPrimaryAppColor()), PorterDuff.Mode.SRC_ATOP);
        standingsIcon.setColorFilter(Color.parseColor(mClubSettings.getPrimaryAppColor()), PorterDuff.Mode.SRC_ATOP);
        playersAndSupportersIcon.setColorFilter(Color.parseColor(mClubSettings.getPrimaryAppColor()), PorterDuff.Mode.SRC_ATOP);
        reportsIcon.setColorFilter(Color.parseColor(mClubSettings.getPrimaryAppColor()), PorterDuff.Mode.SRC_ATOP);

        // FragmentTabHost needs setup with the child fragment manager and the content container
        // before any addTab call.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        // The tab tags given here are the ids that onTabChanged compares against. No arguments are
        // passed, so each tab's list gets its team uid and headers in onTabChanged instead.
        mTabHost.addTab(mTabHost.newTabSpec("Program").setIndicator("",  programIcon),
                MatchListFragment.class, null);

        mTabHost.addTab(mTabHost.newTabSpec("Result").setIndicator("",
                        resultsIcon),
                ResultsListFragment.class, null);

        mTabHost.addTab(mTabHost.newTabSpec("Standings").setIndicator("",
                        standingsIcon),
                StandingsListFragment.class, null);

        mTabHost.addTab(mTabHost.newTabSpec("Players en Supporters").setIndicator("",
                        playersAndSupportersIcon),
                PlayerAndSupporterListFragment.class, null);

        mTabHost.addTab(mTabHost.newTabSpec("Reports").setIndicator("",
                        reportsIcon),
                ReportsListFragmentTest.class, null);

        // Both headers are inflated without a parent, so the list fragments can add them as header
        // views later.
        mHeaderView = (ImageView) inflater.inflate(R.layout.team_image, null);
        mStandingHeader = (RelativeLayout)inflater.inflate(R.layout.header_standings,null);
        // The photo URL is the base URL plus the team's photo path, with "app_dev.php/" removed.
        // The no-picture icon is shown as the placeholder.
        UrlImageViewHelper.setUrlDrawable(mHeaderView, (getString(R.string.base_url) + mTeam.getTeamPhoto()).replace("app_dev.php/",""), R.drawable.icon_no_team_picture);
        mTitleTextView = new TextView(getActivity());
        mTitleTextView.setPadding(20, 0, 0, 0);
        mTitleTextView.setTypeface(null, Typeface.BOLD);

        mTabHost.setCurrentTab(0);
        TabWidget widget = mTabHost.getTabWidget();
        widget.setBackgroundColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));


        // Only tab views that contain a title view get the custom indicator background.
        for(int i = 0; i < widget.getChildCount(); i++) {
            View v = widget.getChildAt(i);

            TextView tv = (TextView)v.findViewById(android.R.id.title);
            if(tv != null) {
                v.setBackgroundResource(R.drawable.tab_indicator_ab_test_theme);
            }
        }
        // The team name becomes the action bar title here and again in onStart, so it comes back
        // when the fragment is started again.
        ActionbarConfig.navDrawerBarSetTitle(getActivity(), mTeam.getName());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ActionbarConfig.navDrawerBarSetTitle(getActivity(), mTeam.getName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The club settings are read again here only to color the title view's background with the
        // secondary app color.
        SharedPreferences settings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
        try {
            JSONObject clubSettingsJSONObject = new JSONObject(settings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            ClubSettings clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
            mTitleTextView.setBackgroundColor(Color.parseColor(clubSettings.getSecondaryAppColor()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sets up the first tab's list in the same way as the "Program" branch of onTabChanged:
        // events up to 365 days ahead, times shown as hours and minutes, and the photo and title
        // as headers.
        mMatchListFragment = MatchListFragment.getInstance();
        mMatchListFragment.setUid(mTeam.getUid());
        mMatchListFragment.setDateOffset(365);
        mMatchListFragment.addHeaderView(mHeaderView);
        mMatchListFragment.setRowLayout(R.layout.row_program_overview);
        mMatchListFragment.setDateFormat("HH:mm");
        mTitleTextView.setText(getString(R.string.team_overview_program));
        mMatchListFragment.addHeaderView(mTitleTextView);

        TeamDAO teamDAO = new TeamDAO(getActivity());
        // Asynchronously fetches the team again with the public API key, only to get its banner
        // image and click link.
        teamDAO.getTeam(getString(R.string.public_api_key), mTeam.getUid(), new ResponseHandler<Team>(){
            @Override
            public void responseReceived(Team item) {
                super.responseReceived(item);
                Banner banner = new Banner();
                banner.setImageContent(item.getBannerUrl());
                banner.setLink(item.getBannerClickUrl());
                // getView() is null if the response arrives after the view is destroyed; there is
                // no ad view to fill then.
                if (getView() == null) {
                    return;
                }
                final AdSwitcherView adSwitcherView = (AdSwitcherView) getView().findViewById(R.id.adview);
                // An empty image or the literal text "null" counts as no banner, and the ad view
                // falls back to the "team_selection" type.
                if (!StringUtils.isEmpty(banner.getImageContent()) && !banner.getImageContent().equals("null")){
                    adSwitcherView.setBanner(banner);
                } else {
                    adSwitcherView.setViewType("team_selection");
                }
            }
        });

        Utils.SendAnalyticsScreen(getActivity(), this);

    }

    @Override
    public void onTabChanged(String tabId) {
       if(tabId == "Result") {

            mResultsListFragment = ResultsListFragment.getInstance();
            mResultsListFragment.setTeamUid(mTeam.getUid());
            mResultsListFragment.addHeaderView(mHeaderView);
            mTitleTextView.setText(getString(R.string.team_overview_result));
            mResultsListFragment.addHeaderView(mTitleTextView);

        } else  if (tabId == "Standings") {
           mStandingsListFragment = StandingsListFragment.getInstance(mTeam.getUid());
           mStandingsListFragment.addHeaderView(mHeaderView);
           mTitleTextView.setText(getString(R.string.team_overview_standings));
           TextView standingsTextView = (TextView)mStandingHeader.findViewById(R.id.title);
           standingsTextView.setText(getString(R.string.team_overview_standings));
           mStandingsListFragment.addHeaderView(mStandingHeader);

        } else if(tabId.equals("Players en Supporters")){

           mPlayersAndSupportersListFragment  = PlayerAndSupporterListFragment.newInstance(mTeam.getUid());
           mPlayersAndSupportersListFragment.addHeaderView(mHeaderView);
           mTitleTextView.setText(getString(R.string.team_overview_players_and_supporters));
           mPlayersAndSupportersListFragment.addHeaderView(mTitleTextView);

        } else if(tabId == "Reports") {

           mReportsListFragment = ReportsListFragmentTest.newInstance(mTeam.getUid());
           mReportsListFragment.addHeaderView(mHeaderView);
           mTitleTextView.setText(getString(R.string.team_overview_reports));
           mReportsListFragment.addHeaderView(mTitleTextView);

       } else if(tabId == "Program" && mTitleTextView != null){
           mMatchListFragment = MatchListFragment.getInstance();
           mMatchListFragment.setUid(mTeam.getUid());
           mMatchListFragment.setDateOffset(365);
           mMatchListFragment.addHeaderView(mHeaderView);
           mMatchListFragment.setRowLayout(R.layout.row_program_overview);
           mMatchListFragment.setDateFormat("HH:mm");
           mTitleTextView.setText(getString(R.string.team_overview_program));
           mMatchListFragment.addHeaderView(mTitleTextView);
       }
    }
}
