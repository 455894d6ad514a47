/*
 * Shows the club's matches that are not canceled, newest start first, and opens the live chat of a
 * tapped match. onActivityCreated asks MatchDAO for the matches; the response handler filters out
 * canceled ones and hands the rest to initListView, which sorts them and binds a MatchesAdapter
 * tinted with the stored club colour. The club settings and the stored user come from the same
 * private SharedPreferences file: the settings give the row colour, and the user decides whether
 * the chat screen gets its buttons. onCreateView places the standard list view inside a layout
 * that also holds the ad view.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.common.collect.ComparisonChain;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.ChatLiveActivity;
import com.synotro.amateurvoetbalapp.adapters.MatchesAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChatLiveListFragment extends ListFragment {

    /**
     * Latest filtered matches; initListView sorts this same list in place, so it ends up in
     * display order.
     */
    private ArrayList<Match> mItems;
    private ClubSettings mClubSettings;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MatchDAO matchDAO = new MatchDAO(getActivity());
        matchDAO.getMatches(getString(R.string.public_api_key), 1, new ResponseHandler<ArrayList<Match>>() {
            @Override
            public void responseReceived(ArrayList<Match> items) {
                // The user may have left the list before the matches arrived; a new view asks
                // again in onActivityCreated.
                if (getView() == null) {
                    return;
                }
                ArrayList<Match> matches = new ArrayList<>();
                for(Match match : items){
                    if(!match.isCanceled()){
                        matches.add(match);
                    }
                }
                mItems = matches;
                initListView(mItems);
            }
        });

        SharedPreferences appPrefs = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants" ,
                Context.MODE_PRIVATE);
        JSONObject clubSettingsJSONObject = null;
        try {
            // An empty stored value makes the JSONObject constructor throw, which leaves
            // mClubSettings null; initListView then keeps the rows' default colour.
            clubSettingsJSONObject = new JSONObject(appPrefs.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The ad view is found in the wrapper layout that onCreateView returned, so this lookup
        // relies on that method having built it.
        AdSwitcherView adSwitcherView = (AdSwitcherView) getView().findViewById(R.id.adview);
        adSwitcherView.setViewType("live_chat");

        ActionbarConfig.navDrawerBarSetTitle(getActivity(), getResources().getString(R.string.fragment_chat_live_list_action_bar_title));


        // Send AnalyticsScreen
        Utils.SendAnalyticsScreen(getActivity(), this);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default ListFragment view holds the list, progress and empty-text views that
        // setListShown and setEmptyText work on, so it is nested whole inside the ad layout rather
        // than replaced.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.ad_layout_list_fragment, container, false);
        RelativeLayout listViewLayout = (RelativeLayout) parent.findViewById(R.id.listviewlayout);
        listViewLayout.addView(v);
        return parent;


    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Rows are expected to carry their Match as a tag under the R.string.args key; a row
        // without one does nothing when tapped.
        Match match = (Match) v.getTag(R.string.args);
        if(match != null) {
            Intent i = new Intent(getActivity(), ChatLiveActivity.class);
            i.putExtra("item", match);
            // Posting needs a user; a visitor reads the chat, as in the latest live chats.
            SharedPreferences appPrefs = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
            i.putExtra("showButtons", !appPrefs.getString("com.synotro.amateurvoetbalapp.user", "").equals(""));
            startActivity(i);
        }
    }

    private void initListView(ArrayList<Match> items){
        Collections.sort(items, new Comparator<Match>() {
            @Override
            public int compare(Match firstItem, Match secondItem) {

                // Swapping the two items in the first comparison puts later start dates first;
                // equal start dates fall back to team name in ascending order. For example a 20:00
                // match sorts before an 18:00 one, and two 14:30 matches of teams A and B keep A
                // first.
                return ComparisonChain.start().compare(secondItem.getStartDate(), firstItem.getStartDate())
                        .compare(firstItem.getTeamName(), secondItem.getTeamName())

                       
                        .result();
            }
        });
        MatchesAdapter adapter = new MatchesAdapter(getActivity(), items, R.layout.row_game);
        if (mClubSettings != null) {
            adapter.setPrimaryColor(mClubSettings.getPrimaryAppColor());
        }
        // The adapter gets a 24-hour hours-and-minutes pattern, so half past two in the afternoon
        // reads 14:30.
        adapter.setDateFormat("HH:mm");
        // The empty text appears when no match is left after filtering, for example when every
        // match was canceled.
        setEmptyText(getString(R.string.global_no_matches_title));
        getListView().setAdapter(adapter);
        setListShown(true);
    }


}
