/*
 * Lets the user pick their own team from the list supplied by the hosting TeamSetupActivity, or
 * choose to have none. Both choices record the result through setMyTeam and switch the activity to
 * its followed-teams tab. onViewCreated binds views and preferences first, because the list setup,
 * the button listener and the colour step all use the fields that bindResources fills.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.TeamSetupActivity;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamSelectionFragment extends Fragment {

    private SharedPreferences mSettings;
    private ClubSettings mClubSettings;

    private ListView mTeamsListView;
    private TextView mAboveListViewTextView;
    private Button mNoTeamButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_team_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindResources();
        initListView();
        bindListeners();
        initColors();
    }

    /**
     * When the stored club settings are missing or cannot be parsed, the exception is caught and
     * the button keeps its layout colours. The analytics screen is still sent after the try.
     */
    private void initColors(){
        try {
            JSONObject clubSettingsJSONObject = new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
            // The secondary colour fills the button and the primary colour is used for its text.
            mNoTeamButton.setBackgroundColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
            mNoTeamButton.setTextColor(Color.parseColor(mClubSettings.getPrimaryAppColor()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.SendAnalyticsScreen(getActivity(),this);
    }

    /**
     * Binds listeners to UI components.
     */
    private void bindListeners() {
        mNoTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TeamSetupActivity) getActivity()).setMyTeam(null);
                ((TeamSetupActivity) getActivity()).setActiveFragment(TeamSetupActivity.MY_FOLLOWED_TEAMS_TAB);
            }
        });
    }

    /**
     * Binds the resources (from xml to java object)
     */
    private void bindResources() {
        mTeamsListView = (ListView) getView().findViewById(R.id.team_setup_listview);
        mAboveListViewTextView = (TextView) getView().findViewById(R.id.team_setup_above_list_text);
        mSettings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", getActivity().MODE_PRIVATE);
        String descriptionText = getResources().getString(R.string.fragment_my_team_selection_description, getString(R.string.app_name));

        mAboveListViewTextView.setText(descriptionText);

        mNoTeamButton = (Button) getView().findViewById(R.id.fragment_my_team_selection_button_no_team);
        // This fragment shows the no-team button of the shared layout; MySupportedTeamFragment
        // never changes its visibility.
        mNoTeamButton.setVisibility(View.VISIBLE);
    }

    /**
     * initializes listview with teams.
     */
    private void initListView() {

        // The adapter belongs to TeamSetupActivity, so this list shows whatever rows the activity
        // provides.
        mTeamsListView.setAdapter(((TeamSetupActivity) getActivity()).getAdapter());
        mTeamsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                parent.setSelection(position);
                // Each row view carries its team uid as a tag under this key. A row without that
                // tag yields null, the same value the no-team button passes to setMyTeam.
                String uidTeam = (String) view.getTag(R.string.team_setup_listview_team_id);
                ((TeamSetupActivity) getActivity()).setActiveFragment(TeamSetupActivity.MY_FOLLOWED_TEAMS_TAB);
                ((TeamSetupActivity) getActivity()).setMyTeam(uidTeam);
            }
        });
        getView().setBackgroundColor(Color.WHITE);
    }
}
