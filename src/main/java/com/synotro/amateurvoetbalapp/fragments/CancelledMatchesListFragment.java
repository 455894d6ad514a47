/*
 * Loads the club's cancelled matches and shows them in a list split into one section per day.
 * onActivityCreated reads the club colours from preferences and starts the download only when no
 * result is held yet. The response handler stores the matches and calls initListView. That method
 * groups them with sortList and builds one MatchesAdapter per day, each under a date header in a
 * SeparatedListAdapter. Tapping a row opens MatchInfoActivity for the match stored on that row.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.MatchInfoActivity;
import com.synotro.amateurvoetbalapp.adapters.MatchesAdapter;
import com.synotro.amateurvoetbalapp.adapters.SeparatedListAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.net.dao.MatchDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelledMatchesListFragment extends ListFragment {

    /**
     * Null until the first response arrives; once set, onActivityCreated only shows the list and
     * does not download again.
     */
    private ArrayList<Match> mItems;
    private MatchesAdapter mMatchesAdapter;
    private SeparatedListAdapter mSeparatedListAdapter;

    private ClubSettings mClubSettings;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences appPreferences = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
        JSONObject clubSettingsJSONObject;
        try {
            // Empty or missing settings fail to parse and leave mClubSettings null; the list then
            // keeps its default colours.
            clubSettingsJSONObject = new JSONObject(appPreferences.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mItems == null) {
            downloadMatches();
        } else {
            setListShown(true);
        }
        ActionbarConfig.navDrawerBarSetTitle(getActivity(), getResources().getString(R.string.fragment_cancelled_matches_action_bar_title));
        Utils.SendAnalyticsScreen(getActivity(), this);
    }


    private void downloadMatches() {
        MatchDAO matchDAO = new MatchDAO(getActivity());
        // The matches come back asynchronously through the handler.
        matchDAO.getCancelledMatches(getString(R.string.public_api_key), 14, new ResponseHandler<ArrayList<Match>>() {
            @Override
            public void responseReceived(ArrayList<Match> response) {
                // Stored before the list is built, so a later onActivityCreated on this instance
                // skips the download even if building fails.
                mItems = response;
                try {
                    // A failure while building the list is logged and the list shows its empty
                    // text instead of the progress indicator.
                    initListView(mItems);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) {
                        setEmptyText(getString(R.string.global_no_data_title));
                        setListShown(true);
                    }
                }
            }
        });
    }

    private void initListView(ArrayList<Match> items) {
        mSeparatedListAdapter = new SeparatedListAdapter(getActivity(), R.layout.header_list_matches);
        Collection<ArrayList<Match>> col = null;
        try {
            // A ParseException leaves col null, so the copy a few lines down throws and
            // responseReceived's catch shows the empty text; the header colour is set only when
            // grouping succeeded.
            col = sortList(mItems).values();
            if (mClubSettings != null) {
                mSeparatedListAdapter.setColors(Color.parseColor(mClubSettings.getPrimaryAppColor()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        List<ArrayList<Match>> temp = new ArrayList<ArrayList<Match>>(col);
        Iterator<ArrayList<Match>> iterator = temp.iterator();

        // Both patterns match sortList's, so each header text equals its section key; in an
        // English locale a match on 8 March 2014 gets the header "Sat 8 March 2014".
        SimpleDateFormat fromformat = new SimpleDateFormat("yyyy-MM-dd'T'h:mm:ssZZZZ");
        SimpleDateFormat toformat = new SimpleDateFormat("E d MMMM yyyy");
        while (iterator.hasNext()) {

            ArrayList<Match> section = iterator.next();
            mMatchesAdapter = new MatchesAdapter(getActivity(), section, R.layout.row_game);
            // Rows show only the time of day, because the date is already in the section header.
            mMatchesAdapter.setDateFormat("HH:mm");
            if (mClubSettings != null) {
                mMatchesAdapter.setPrimaryColor(mClubSettings.getPrimaryAppColor());
            }
            try {
                // Every section is created holding at least one match and all its matches share
                // one day, so the first match gives the header date.
                Date date = fromformat.parse(section.get(0).getStartDate());
                mSeparatedListAdapter.addSection(toformat.format(date), mMatchesAdapter);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Shown when the adapter ends up with no sections, for example when there are no cancelled
        // matches.
        setEmptyText(getResources().getString(R.string.global_no_data_title));
        setListAdapter(mSeparatedListAdapter);
        setListShown(true);
    }

    /**
     * Groups the matches by day without reordering them: a LinkedHashMap keeps each day in the
     * order its first match appears. For example, matches on Sat, Sun, Sat give two sections, Sat
     * with two matches and Sun with one. One unparseable start date makes the whole grouping
     * throw.
     */
    private Map<String, ArrayList<Match>> sortList(ArrayList<Match> showItems) throws ParseException {

        SimpleDateFormat fromformat = new SimpleDateFormat("yyyy-MM-dd'T'h:mm:ssZZZZ");
        SimpleDateFormat toformat = new SimpleDateFormat("E d MMMM yyyy");

        Map<String, ArrayList<Match>> sections = new LinkedHashMap<String, ArrayList<Match>>();

        for (Match item : showItems) {
            Date date = fromformat.parse(item.getStartDate());
            String sectionId = toformat.format(date);

            if (sections.containsKey(sectionId)) {
                sections.get(sectionId).add(item);
            } else {
                ArrayList<Match> eventsItemsSection = new ArrayList<Match>();
                eventsItemsSection.add(item);
                sections.put(sectionId, eventsItemsSection);
            }

        }

        // The copy is also a LinkedHashMap, so the first-appearance order of the days is kept.
        Map<String, ArrayList<Match>> sectionedEvents = new LinkedHashMap<String, ArrayList<Match>>();
        sectionedEvents.putAll(sections);
        return sectionedEvents;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The Match is read from the view tag under the key R.string.args; a view without that tag
        // gives null and the click does nothing.
        Match item = (Match) v.getTag(R.string.args);

        if (item != null) {
            Intent intent = new Intent(getActivity(), MatchInfoActivity.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
    }

}
