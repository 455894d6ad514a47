/*
 * Shows one team's standings in a list, and every caller shares a single fragment held in a static
 * field. getInstance puts the team in the arguments and onCreate reads it from there. When the
 * list has no rows, onActivityCreated downloads the standings through TeamDAO, keeps them in
 * mItems and hands them to initListView. initListView builds the adapter and re-adds the views
 * registered through addHeaderView. When the view is created again, onViewCreated rebuilds from
 * mItems, so the new ListView gets its headers and rows back.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.adapters.StandingsListAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Standing;
import com.synotro.amateurvoetbalapp.net.dao.TeamDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StandingsListFragment extends ListFragment {
	
	private static final String ARG_TEAM_UID = "team";
	/**
	 * The instance that getInstance returns; the constructor also stores itself here, so the most
	 * recently constructed fragment becomes the shared one.
	 */
	private static StandingsListFragment mStandingsListFragment;
	/**
	 * Last standings received; null until the first response or after getInstance switches team,
	 * so onViewCreated rebuilds only when data is held.
	 */
	private ArrayList<Standing> mItems;
	private String mTeamUid;
	private SharedPreferences mSettings;
	private ClubSettings mClubSettings;
	/**
	 * Header views are kept here because a recreated ListView starts without them.
	 */
	private ArrayList<View> mViews;

	/**
	 * Returns one shared fragment, not a fresh one per call; the team argument is merged into its
	 * existing arguments so the latest call's team wins, and the standings kept for another team
	 * are dropped so this team's are downloaded.
	 */
	public static StandingsListFragment getInstance(String team) {
		if (mStandingsListFragment == null) {
			mStandingsListFragment = new StandingsListFragment();
		} else if (!team.equals(mStandingsListFragment.mTeamUid)) {
			mStandingsListFragment.mTeamUid = team;
			mStandingsListFragment.mItems = null;
			mStandingsListFragment.setListAdapter(null);
		}
		Bundle args = new Bundle();
		args.putString(ARG_TEAM_UID, team);
		if (mStandingsListFragment.getArguments() != null) {
			mStandingsListFragment.getArguments().putAll(args);
		} else {
			mStandingsListFragment.setArguments(args);
		}
		return mStandingsListFragment;
	}

	public void addHeaderView(View view) {
		if (mViews == null) {
			mViews = new ArrayList<View>();
		}
		// A view that is already registered is skipped, so repeated calls never show the same
		// header twice.
		if (!mViews.contains(view)) {
			mViews.add(view);
		}
	}

	public StandingsListFragment() {
		super();
		mStandingsListFragment = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mTeamUid = getArguments().getString(ARG_TEAM_UID);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListAdapter adapter = getListAdapter();
		// Rebuilds only when the fragment is reused with an earlier adapter and data, so the new
		// ListView gets its headers and rows without another download.
		if (adapter != null && mItems != null) {
			setListAdapter(null);
			initListView(mItems);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mSettings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
		try {
			JSONObject clubSettingsJSONObject = new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
			mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ListAdapter adapter = getListAdapter();
		// Downloads only when no rows are shown; a reused fragment that kept a filled adapter
		// skips the request.
		if (adapter == null || adapter.getCount() == 0) {
			TeamDAO teamDAO = new TeamDAO(getActivity());
			teamDAO.getStandings(getString(R.string.public_api_key), mTeamUid, new ResponseHandler<ArrayList<Standing>>() {

				@Override
				public void responseReceived(ArrayList<Standing> items) {
					super.responseReceived(items);
					mItems = items;
					try {
						initListView(mItems);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		Utils.SendAnalyticsScreen(getActivity(), this);
	}

	private void initListView(ArrayList<Standing> showItems) {
		// The response can arrive after the view is gone; then nothing is built.
		if (getView() != null) {
			StandingsListAdapter adapter = new StandingsListAdapter(getActivity(), showItems);
			if (mViews != null) {
				// Headers are added before setListAdapter, the order older ListView versions
				// require; the empty text is set only when headers exist.
				setEmptyText(getResources().getString(R.string.global_no_data_title));
				for (View viewItem : mViews) {
					getListView().addHeaderView(viewItem);
				}
			}

			setListAdapter(adapter);
		}
	}
}
