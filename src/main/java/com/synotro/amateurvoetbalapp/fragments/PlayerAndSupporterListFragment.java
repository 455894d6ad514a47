/*
 * Shows a team's players and supporters as one sectioned list. When the activity is created and no
 * adapter holds rows yet, it asks ApiTeam for the team named by the uid argument.
 * onRequestComplete parses the players and supporters arrays into fields, then builds a
 * SeparatedListAdapter with one section per non-empty list, colored from the club settings kept in
 * shared preferences. One static instance is shared: the constructor and newInstance both store
 * it, so repeated calls return the same fragment with merged arguments. Header views registered
 * through addHeaderView are attached whenever the list is built.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.adapters.PlayersAndSupportersAdapter;
import com.synotro.amateurvoetbalapp.adapters.SeparatedListAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.model.Supporter;
import com.synotro.amateurvoetbalapp.api.net.ApiRequest;
import com.synotro.amateurvoetbalapp.api.net.ApiTeam;
import com.synotro.amateurvoetbalapp.api.parse.SupporterParser;
import com.synotro.amateurvoetbalapp.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerAndSupporterListFragment extends ListFragment implements ApiRequest.Callback {

    private static final String UID = "uid";
    /**
     * Points at the most recently constructed fragment, so every caller of newInstance gets the
     * same object and, for the same team, the same cached lists.
     */
    private static PlayerAndSupporterListFragment mPlayerAndSupporterListFragment;
    private String mUid;
    private ArrayList<Supporter> mPlayers;
    private ArrayList<Supporter> mSupporters;
    private ArrayList<View> mViews;
    private ClubSettings mClubSettings;

    /**
     * On the first call setArguments installs a fresh bundle; on later calls putAll overwrites the
     * UID key in the existing bundle, because the same fragment is handed back each time. Asked for
     * another team, it drops the lists cached for the previous one, so that team's are fetched.
     */
    public static PlayerAndSupporterListFragment newInstance(final String uid) {
        if (mPlayerAndSupporterListFragment == null) {
            mPlayerAndSupporterListFragment = new PlayerAndSupporterListFragment();
        } else if (!uid.equals(mPlayerAndSupporterListFragment.mUid)) {
            mPlayerAndSupporterListFragment.mUid = uid;
            mPlayerAndSupporterListFragment.mPlayers = null;
            mPlayerAndSupporterListFragment.mSupporters = null;
            mPlayerAndSupporterListFragment.setListAdapter(null);
        }

        Bundle args = new Bundle();
        args.putString(UID, uid);

        // Arguments already present, append to them
        if (mPlayerAndSupporterListFragment.getArguments() != null) {
            mPlayerAndSupporterListFragment.getArguments().putAll(args);

            // Else set arguments
        } else {
            mPlayerAndSupporterListFragment.setArguments(args);
        }
        return mPlayerAndSupporterListFragment;
    }

    public PlayerAndSupporterListFragment() {
        // A fragment recreated by the system passes through here too, so it becomes the instance
        // that later newInstance calls return.
        mPlayerAndSupporterListFragment = this;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mUid stays null when the fragment was created without arguments.
            mUid = getArguments().getString(UID);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListAdapter adapter = getListAdapter();
        // Fetches only when nothing is shown yet, so a fragment whose adapter already has rows
        // reuses them rather than requesting again.
        if (adapter == null || adapter.getCount() == 0) {
            ApiTeam apiTeam = new ApiTeam(getString(R.string.base_url));
            apiTeam.addCallback(this);
            apiTeam.getSupportersForTeam(getString(R.string.public_api_key), mUid);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListAdapter adapter = getListAdapter();
        // When the view is recreated and lists are cached, the adapter is cleared and rebuilt so
        // headers and colors reach the new ListView.
        if (adapter != null && (this.mPlayers != null || this.mSupporters != null)) {
            setListAdapter(null);
            initListView(mPlayers, mSupporters);
        }
    }

    @Override
    public void onRequestComplete(final Response response) {
        // A null response or null data changes nothing; a JSON parse failure is printed and also
        // leaves the current list in place.
        if (response != null && response.getData() != null) {
            try {
                final JSONObject object = new JSONObject(response.getData());
                // The parsed lists are kept in fields so onViewCreated can rebuild the adapter
                // later without another request.
                mPlayers = new SupporterParser().getItems(object.optJSONArray("players"));
                mSupporters = new SupporterParser().getItems(object.optJSONArray("supporters"));
                initListView(mPlayers, mSupporters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Views keep their registration order and a view already present is skipped, so registering
     * one view twice adds one header; they take effect on the next initListView.
     */
    public void addHeaderView(View view) {
        if (mViews == null) {
            mViews = new ArrayList<>();
        }

        if (!mViews.contains(view)) {
            mViews.add(view);
        }
    }

    private void initListView(ArrayList<Supporter> players, ArrayList<Supporter> supporters) {
        // Without a view the data stays in the fields but is not shown until onViewCreated
        // rebuilds it.
        if (getView() != null) {
            SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity(), R.layout.header_list_matches);
            // An empty list adds no section, so zero players and three supporters give only the
            // supporters header and its three rows.
            if(players.size() > 0){
                PlayersAndSupportersAdapter playersAdapter = new PlayersAndSupportersAdapter(getActivity(), players);
                adapter.addSection(getResources().getString(R.string.global_players_title), playersAdapter);
            }
            if(supporters.size() > 0) {
                PlayersAndSupportersAdapter supportersAdapter = new PlayersAndSupportersAdapter(getActivity(), supporters);
                adapter.addSection(getResources().getString(R.string.global_supporters_title), supportersAdapter);
            }

            try {
                final SharedPreferences settings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
                // If the stored settings are absent or not valid JSON the exception is printed
                // and the adapter keeps its default colors.
                JSONObject clubSettingsJSONObject = new JSONObject(settings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
                mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
                adapter.setColors(Color.parseColor(mClubSettings.getPrimaryAppColor()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (mViews != null) {
                setEmptyText(getResources().getString(R.string.global_no_data_title));
                for (View view : mViews) {
                    // Headers are added before setListAdapter below, the order older ListView
                    // versions require.
                    getListView().addHeaderView(view);
                }
            }

            Utils.SendAnalyticsScreen(getActivity(), this);
            setListAdapter(adapter);
        }
    }


}
