/*
 * Shows the matches that have at least one chat message, collected from two chained match
 * requests, sorted newest first and opened in the live chat screen when tapped. onCreate reads the
 * club settings from shared preferences, and these only supply the adapter's primary colour. The
 * second request is sent from inside the first one's callback, and initList runs only inside the
 * second callback, so the list is built once from both result sets. onActivityCreated starts this
 * download unless items are already held.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.ComparisonChain;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.ChatLiveActivity;
import com.synotro.amateurvoetbalapp.adapters.LatestLiveChatsAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.net.dao.MatchDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;
import com.synotro.amateurvoetbalapp.utils.views.AdSwitcherView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class LatestLiveChatReportsFragment extends ListFragment implements AdapterView.OnItemClickListener {

    private ClubSettings mClubSettings;
    private LatestLiveChatsAdapter mLiveChatAdapter;
    private ArrayList<Match> mItems;
    private SharedPreferences mSettings;
    private TextView mDescriptionTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindResources();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The default ListFragment view, holding the list and its progress indicator, is placed
        // inside the ad layout's listviewlayout container, so setListShown and setEmptyText keep
        // working on it.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup mainLayout = (ViewGroup) inflater.inflate(R.layout.ad_layout_list_fragment, container, false);
        RelativeLayout listViewLayout = (RelativeLayout)mainLayout.findViewById(R.id.listviewlayout);
        listViewLayout.addView(v);
        mDescriptionTextView = (TextView)mainLayout.findViewById(R.id.description);
        mDescriptionTextView.setVisibility(View.VISIBLE);
        return mainLayout;
    }


    /**
     * Called from onCreate, so getActivity() must already be attached when this runs.
     */
    private void bindResources()
    {
        //get settings
        mSettings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
        try {
            // An absent key yields "", which JSONObject rejects; the exception is swallowed and
            // mClubSettings stays null, so initList keeps the default colours.
            JSONObject jClubSettingsResponse = new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(jClubSettingsResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        if (mItems != null && mItems.size() != 0) {
            setListShown(true);
        } else {
            downloadLiveChatReport();
        }

        // getView() returns the mainLayout from onCreateView here, so the adview lookup searches
        // the ad layout.
        AdSwitcherView adSwitcherView = (AdSwitcherView)getView().findViewById(R.id.adview);
        adSwitcherView.setViewType("live_chat");

        //load actionbar
        ActionbarConfig.navDrawerBarSetTitle(getActivity(), getResources().getString(R.string.fragment_reports_list_action_bar_title));

        //Analytics
        Utils.SendAnalyticsScreen(getActivity(), this);
    }


    private void downloadLiveChatReport() {

        final MatchDAO matchDAO = new MatchDAO(getActivity());
        // The first request passes 1 and keeps only matches whose message count is above zero, for
        // example a count of 3 is kept and 0 is dropped.
        matchDAO.getMatches(getString(R.string.public_api_key), 1, new ResponseHandler<ArrayList<Match>>() {

            @Override
            public void responseReceived(ArrayList<Match> response, int statusCode) {
                super.responseReceived(response, statusCode);

                // The list is final so the nested callback can append to it. No duplicates are
                // removed, so a match returned by both requests is listed twice.
                final ArrayList<Match> matches = new ArrayList<Match>();
                for (Match match : response) {
                    if (match.getMessageInfo().getCount() > 0)
                        matches.add(match);
                }

                // second request for the matches of the past 14 days
                matchDAO.getMatches(getString(R.string.public_api_key), -14, new ResponseHandler<ArrayList<Match>>() {

                    @Override
                    public void responseReceived(ArrayList<Match> response, int statusCode) {
                        super.responseReceived(response, statusCode);

                        for (Match match : response) {
                            if (match.getMessageInfo().getCount() > 0)
                                matches.add(match);
                        }

                        // The list is built only after both responses have arrived. If the second
                        // response never comes, the list is never shown.
                        initList(matches);
                    }
                });
            }
        });


    }

    private void initList(ArrayList<Match> response) {
        Collections.sort(response, new Comparator<Match>() {

            @Override
            public int compare(Match lhs, Match rhs) {
                // Start dates are compared with the arguments swapped, so later matches come
                // first. Equal start dates fall back to ascending team name, so "A1" sorts before
                // "B2".
                return ComparisonChain.start()
                        .compare(rhs.getStartDate(), lhs.getStartDate())
                        .compare(lhs.getTeamName(), rhs.getTeamName())
                        .result();
            }
        });

        mLiveChatAdapter = new LatestLiveChatsAdapter(getActivity(), response, R.layout.row_game);
        // mClubSettings is null when the stored JSON was missing or could not be parsed, and the
        // adapter then keeps its own colour.
        if (mClubSettings != null) {
            mLiveChatAdapter.setPrimaryColor(mClubSettings.getPrimaryAppColor());
        }
        mLiveChatAdapter.setDateFormat("dd MMM yyyy HH:mm");
        // This text appears when neither request returned a match with messages.
        setEmptyText(getString(R.string.global_no_data_title));

        getListView().setOnItemClickListener(this);
        setListAdapter(mLiveChatAdapter);

        setListShown(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // The match comes from the row view's tag under R.string.args, not from the position i. A
        // row without that tag does nothing when tapped.
        Match match = (Match) view.getTag(R.string.args);

        if (match != null) {
            Intent intent = new Intent(getActivity(), ChatLiveActivity.class);
            intent.putExtra("item", match);
            // Opens the chat screen with showButtons set to false.
            intent.putExtra("showButtons", false);
            startActivity(intent);
        }
    }
}
