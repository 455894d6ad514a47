/*
 * Shows all of the club's teams in category sections, with checkable rows marking the teams the
 * signed-in user follows. When the view is created, onViewCreated reads the stored user and asks
 * TeamDAO for that user's followed teams. The response goes to initListView. It takes the full
 * team list from the hosting TeamSetupActivity, groups it with sortList, wraps each group in a
 * FollowTeamAdapter inside a SeparatedListAdapter through getAdapter, and applies the club
 * colours. getSupportTeams later reads the selections back out of that adapter, so it depends on
 * initListView having run.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.TeamSetupActivity;
import com.synotro.amateurvoetbalapp.adapters.FollowTeamAdapter;
import com.synotro.amateurvoetbalapp.adapters.SeparatedListAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.api.net.ApiUser;
import com.synotro.amateurvoetbalapp.net.dao.TeamDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that displays an overview of teams that we want to be updated about.
 */

public class MySupportedTeamFragment extends Fragment {

    /**
     * The adapter that will hold the list of items.
     */
    private SeparatedListAdapter mAdapter;
    private ListView mTeamsListView;
    private ClubSettings mClubSettings;
    private SharedPreferences mSettings;
    private TextView mAboveListViewTextView;
    private ApiUser mApiUser;
    /**
     * Holds the most recently constructed instance, because the constructor overwrites it.
     * getInstance only creates one when none has been built yet, so a fragment the framework
     * recreates replaces the stored one.
     */
    private static MySupportedTeamFragment mySupportedTeamFragment;

    public static MySupportedTeamFragment getInstance(){

        if(mySupportedTeamFragment == null){
            mySupportedTeamFragment = new MySupportedTeamFragment();
        }

        return mySupportedTeamFragment;
    }

    public MySupportedTeamFragment() {
        mySupportedTeamFragment = this;
    }

    /**
     * Uses the same layout as MyTeamSelectionFragment; bindResources looks up its text view and
     * list view by id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_team_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() is already set when onViewCreated runs, and bindResources must come before the
        // request so that mTeamsListView exists when the response is handled.
        bindResources();
        getView().setBackgroundColor(Color.WHITE);

        SharedPreferences settings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", getActivity().MODE_PRIVATE);
        // The user is stored as Gson JSON under this key; its uid selects whose followed teams are
        // fetched.
        User user = new Gson().fromJson(settings.getString("com.synotro.amateurvoetbalapp.user", ""), User.class);

        TeamDAO teamDAO = new TeamDAO(getActivity());
        teamDAO.getFollowedTeams(getString(R.string.public_api_key), user.getUid(), new ResponseHandler<ArrayList<Team>>() {
            @Override
            public void responseReceived(ArrayList<Team> items) {
                super.responseReceived(items);
                initListView(items);
            }
        });

        Utils.SendAnalyticsScreen(getActivity(),this);
    }

    /**
     * Binds UI to Java code.
     */
    private void bindResources() {
        mAboveListViewTextView = (TextView) getView().findViewById(R.id.team_setup_above_list_text);
        String text = getString(R.string.fragment_my_team_selection_follow_teams_description, getString(R.string.app_name));
        mAboveListViewTextView.setText(text);
        mTeamsListView = (ListView) getView().findViewById(R.id.team_setup_listview);
    }

    /**
     * Initializes the listview that holds the teams
     */
    public void initListView(ArrayList<Team> followedTeams) {

        Activity activity = getActivity();
        // The response can arrive after the fragment has left its activity; getActivity() is then
        // null and the list is left unchanged.
        if(activity != null) {
            // The host must be a TeamSetupActivity, which supplies the complete team list.
            // followedTeams only marks which rows start as followed, and a null response becomes
            // an empty list, so no team is marked.
            ArrayList<Team> teams = ((TeamSetupActivity) getActivity()).getTeams();
            if (followedTeams == null) {
                followedTeams = new ArrayList<Team>();
            }

            mSettings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", getActivity().MODE_PRIVATE);
            // If the stored club settings cannot be parsed, the exception is logged and
            // mClubSettings keeps its previous value, which is null on the first call.
            try {
                JSONObject clubSettingsJSONObject = new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
                mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mAdapter = (SeparatedListAdapter) getAdapter(teams, followedTeams);
            // Without stored club settings the list keeps its default colors.
            if (mClubSettings != null) {
                mAdapter.setColors(Color.parseColor(mClubSettings.getPrimaryAppColor()), Color.parseColor(mClubSettings.getSecondaryAppColor()));
            }
            mTeamsListView.setAdapter(mAdapter);
            // Multiple choice lets several teams be checked at the same time.
            mTeamsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mAdapter.notifyDataSetChanged();
            mTeamsListView.invalidate();
            Log.d("count", "count adatper" + mTeamsListView.getAdapter().getCount());
            Log.d("count", "count listview " + mTeamsListView.getCount());
            getView().setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Returns an adapter for the listview containing the teams.
     *
     * @return adapter
     */
    public ListAdapter getAdapter(ArrayList<Team> teams, ArrayList<Team> alreadyFollowedItems) {
        // Sections appear in the order in which their first team appears in teams, because
        // sortList fills a LinkedHashMap. For example, categories seniors, youth, seniors give a
        // seniors section of two teams and then a youth section of one.
        Map<String, ArrayList<Team>> sectionedEvents = sortList(teams);
        SeparatedListAdapter separatedListAdapter = new SeparatedListAdapter(getActivity(), R.layout.listview_header);
        Collection<ArrayList<Team>> collection = sectionedEvents.values();
        List temp = new ArrayList<ArrayList<Team>>(collection);
        Iterator<ArrayList<Team>> iterator = temp.iterator();
        while (iterator.hasNext()) {
            ArrayList<Team> section = iterator.next();

            FollowTeamAdapter adapter = new FollowTeamAdapter(getActivity(), section, alreadyFollowedItems);
            // Each section's header is chosen from its first team alone. Every team in a named
            // section shares that lowercased category, and the teams in the catch-all section
            // match none of the four types, so that section falls through to the final branch.
            if (section.get(0).getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_females).toLowerCase())) {
                separatedListAdapter.addSection(getResources().getString(R.string.team_header_text_females), adapter);

            } else if (section.get(0).getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_juveniles).toLowerCase())) {
                separatedListAdapter.addSection(getResources().getString(R.string.team_header_text_juveniles), adapter);

            } else if (section.get(0).getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_seniors).toLowerCase())) {
                separatedListAdapter.addSection(getResources().getString(R.string.team_header_text_seniors), adapter);

            } else if (section.get(0).getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_youth).toLowerCase())) {
                separatedListAdapter.addSection(getResources().getString(R.string.team_header_text_youth), adapter);
            }else{
                separatedListAdapter.addSection("Overig", adapter);
            }
        }

        return separatedListAdapter;
    }

    /**
     * Prepares the list so that it's sorted properly for it's adapater. We create a map, with the key being the category
     * we want to show.
     *
     * @param showItems
     * @return
     */
    private Map<String, ArrayList<Team>> sortList(ArrayList<Team> showItems) {
        Map<String, ArrayList<Team>> sections = new LinkedHashMap<String, ArrayList<Team>>();

        for (Team item : showItems) {
            String sectionId;

            // Matching ignores case by lowercasing both sides, so categories that differ only in
            // case share one section keyed by the lowercased name. Every other category lands in a
            // single section keyed by the match_type_other_name string.
            if (item.getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_females).toLowerCase()) ||
                    item.getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_juveniles).toLowerCase()) ||
                    item.getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_seniors).toLowerCase()) ||
                    item.getCategory().toLowerCase().equals(getResources().getString(R.string.team_type_youth).toLowerCase())) {
                sectionId = item.getCategory().toLowerCase();
            } else {
                sectionId = getString(R.string.match_type_other_name);
            }

            if (sections.containsKey(sectionId)) {
                sections.get(sectionId).add(item);
            } else {
                ArrayList<Team> teamSection = new ArrayList<Team>();
                teamSection.add(item);

                sections.put(sectionId, teamSection);
            }
        }

        // The copy keeps the same insertion order as sections.
        Map<String, ArrayList<Team>> sectionedTeams = new LinkedHashMap<String, ArrayList<Team>>();
        sectionedTeams.putAll(sections);

        return sectionedTeams;
    }

    /**
     * Merges the followed-team maps of all sections into one map; a key found in several sections
     * keeps the value from the last section iterated. The cast holds because getAdapter adds only
     * FollowTeamAdapter sections, and mAdapter is set only once initListView has run.
     */
    public HashMap<String, Team> getSupportTeams() {

        HashMap<String, Team> allTeams = new HashMap<String, Team>();
        Map<String, Adapter> adapterMap = mAdapter.getAdapters();
        for (Map.Entry<String, Adapter> entry : adapterMap.entrySet()) {
            allTeams.putAll(((FollowTeamAdapter) entry.getValue()).getFollowedTeams());
        }
        return allTeams;
    }
}
