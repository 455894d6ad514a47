package com.synotro.amateurvoetbalapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.google.common.collect.ComparisonChain;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.MatchInfoActivity;
import com.synotro.amateurvoetbalapp.adapters.MatchesAdapter;
import com.synotro.amateurvoetbalapp.adapters.SeparatedListAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.net.dao.MatchDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds a list of matches.
 */
public class MatchListFragment extends ListFragment {
    private static final String ARG_UIDS = "uids";
    private static final String ARG_DATE_OFFSET = "date_offset";
    /**
     * Holds the most recently constructed instance; every constructor call overwrites it, so
     * getInstance returns the latest fragment created, not necessarily the one on screen.
     */
    private static MatchListFragment mMatchListFragment;
    private String mUids;
    private int mDateOffset;
    private ArrayList<Match> mItems;
    private String mDateFormat;
    private SharedPreferences settings;
    private ClubSettings mClubSettings;
    private int mRowLayout = R.layout.row_game;
    private int mAction = NORMAL;
    private ArrayList<View> mViews;
    private SeparatedListAdapter mSeparatedListAdapter;
    public static final int CHAT = 1;
    /**
     * The default action: a tap on a match row opens its details; CHAT opens nothing here.
     */
    public static final int NORMAL = 0;

    public MatchListFragment() {
        mMatchListFragment = this;
    }

    /**
     * Set this fragment to add a listener on the items, so that clicking on them triggers an action.
     * @param action
     */
    public void setAction(int action){
        mAction = action;
    }

    /**
     * Get the singleton instance of this fragment.
     *
     * @return Singleton instance.
     */
    public static MatchListFragment getInstance() {
        if (mMatchListFragment == null) {
            mMatchListFragment = new MatchListFragment();
        }
        return mMatchListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set the uids of teams/clubs that we want want to show match results for.
     *
     * @param uids array of uids
     */
    public void setUid(String[] uids) {
        mUids = StringUtils.join(uids, ",");
    }

    /**
     * Set the uids of teams/clubs that we want want to show matches results for.
     *
     * @param uids uids
     */
    public void setUid(String uids) {
        mUids = uids;
    }

    /**
     * Set the date offset so that we know for what time period to get the match data.
     *
     * @param offset offset date
     */
    public void setDateOffset(int offset) {
        mDateOffset = offset;
    }


    public void setDateFormat(String format){
        mDateFormat = format;
    }

    /**
     * Optional method to add a header view to the listview.
     * @param view
     */
    public void addHeaderView(View view){
        if(mViews == null){
            mViews = new ArrayList<View>();
        }
        if(!mViews.contains(view)){
            mViews.add(view);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the view is recreated while matches are already loaded, the old adapter is dropped
        // and the list rebuilt from mItems, so headers are added to the new ListView before its
        // adapter is set.
        ListAdapter adapter = getListAdapter();
        if (adapter != null && mItems != null) {
            setListAdapter(null);
            initListView(mItems);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindResources();
        // Matches are downloaded once per fragment instance; later view recreations reuse mItems,
        // unless no list was built from them (they arrived while there was no view).
        if (mItems == null || getListAdapter() == null) {
            downloadMatches();
        }
        Utils.SendAnalyticsScreen(getActivity(),this);
    }

    /**
     * Download the latest matches from the API that we should show to the user.
     */
    private void downloadMatches() {
        MatchDAO matchDAO = new MatchDAO(getActivity());
        matchDAO.getMatches(getResources().getString(R.string.public_api_key), mUids,mDateOffset , new ResponseHandler<ArrayList<Match>>() {
            @Override
            public void responseReceived(ArrayList<Match> items) {
                super.responseReceived(items);
                // The response is stored before building the list so a later onViewCreated can
                // rebuild from it without another request.
                mItems = items;
                try {
                    // Any failure while building the list, such as a malformed club colour or a
                    // section date that does not parse, is caught here; the list then shows its
                    // empty text instead of spinning.
                    initListView(mItems);
                }catch(Exception e){
                    e.printStackTrace();
                    if (getView() != null) {
                        setEmptyText(getResources().getString(R.string.global_no_data_title));
                        setListShown(true);
                    }
                }
            }
        });
    }

    /**
     * Sets the rowlayout of items.
     * @param rowLayout
     */
    public void setRowLayout(int rowLayout){
        mRowLayout = rowLayout;
    }


    private void bindResources() {
        try {
            // Club colours come from a JSON string kept in shared preferences; an empty stored
            // value makes the JSONObject constructor throw, leaving mClubSettings null.
            settings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", getActivity().MODE_PRIVATE);
            JSONObject clubSettingsJSONObject = new JSONObject(settings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
            getListView().setDividerHeight(-1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sort match lists on the correct date. The adapter needs a map so we store the events inside a linkedhashmap.
     *
     * @param showItems
     * @return
     */
    private Map<String, ArrayList<Match>> sortList(ArrayList<Match> showItems) throws ParseException {
        // Parsed with HH like initListView; this format only builds the grouping key, one section
        // per calendar day.
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
        SimpleDateFormat toFormat = new SimpleDateFormat("E d MMMM yyyy");

        // LinkedHashMap keeps sections in the order of their first match, so the order from the
        // date sort carries into the section order.
        Map<String, ArrayList<Match>> sections = new LinkedHashMap<String, ArrayList<Match>>();
        for (Match item : showItems) {
            Date date = fromFormat.parse(item.getStartDate());
            String sectionId = toFormat.format(date);

            if (sections.containsKey(sectionId)) {
                sections.get(sectionId).add(item);
            } else {
                ArrayList<Match> eventsItemsSection = new ArrayList<Match>();
                eventsItemsSection.add(item);
                sections.put(sectionId, eventsItemsSection);
            }
        }
        Map<String, ArrayList<Match>> sectionedEvents = new LinkedHashMap<String, ArrayList<Match>>();
        sectionedEvents.putAll(sections);
        return sectionedEvents;
    }

    /**
     * Initalizes the listview.
     *
     * @param items Items for this listview.
     */
    private void initListView(ArrayList<Match> items) {

        mSeparatedListAdapter = new SeparatedListAdapter(getActivity(), R.layout.header_list_matches);
        List temp;
        Collection<ArrayList<Match>> collection = null;
        // sort the list on date & team.
        Collections.sort(items, new Comparator<Match>() {
            @Override
            public int compare(Match lhs, Match rhs) {
                // Start dates are compared as strings, which gives chronological order only while
                // every date uses the same fixed-width format and offset; matches at the same time
                // are ordered by team name.
                return ComparisonChain.start().compare(lhs.getStartDate(), rhs.getStartDate()).compare(lhs.getTeamName(), rhs.getTeamName()).result();
            }
        });

        try {
            // If a start date fails to parse, collection stays null and the ArrayList copy below
            // throws a NullPointerException.
            collection = sortList(items).values();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Color.parseColor throws on a malformed colour string; when the stored settings could not
        // be read, mClubSettings is null and the list keeps its default colours.
        if (mClubSettings != null) {
            mSeparatedListAdapter.setColors(Color.parseColor(mClubSettings.getPrimaryAppColor()), Color.parseColor(mClubSettings.getSecondaryAppColor()));
        }
        temp = new ArrayList<ArrayList<Match>>(collection);
        Iterator<ArrayList<Match>> iterator = temp.iterator();

        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
        SimpleDateFormat toFormat = new SimpleDateFormat("EEEE d MMMM yyyy");

        if(mDateFormat == null){
            // Time-of-day format for rows when the caller set none, for example 14:30.
            mDateFormat = "HH:mm"; // default
        }


        while (iterator.hasNext()) {
            ArrayList<Match> section = iterator.next();

            MatchesAdapter adapter = new MatchesAdapter(getActivity(), section, mRowLayout);
            adapter.setDateFormat(mDateFormat);
            if (mClubSettings != null) {
                adapter.setPrimaryColor(mClubSettings.getPrimaryAppColor());
            }
            try {
                // The header text comes from the first match in the section; every match in a
                // section shares the same day, so any element would give the same header.
                Date date = fromFormat.parse(section.get(0).getStartDate());
                mSeparatedListAdapter.addSection(toFormat.format(date), adapter);
            } catch (ParseException e) {
            }
        }

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view carries its Match as a tag under R.string.args; rows without that
                // tag, such as header views, give null and open nothing.
                Match match = (Match) view.getTag(R.string.args);

                if(mAction == NORMAL) {
                    if (match != null) {
                        Intent intent = new Intent(getActivity(), MatchInfoActivity.class);
                        intent.putExtra("item", match);
                        startActivity(intent);
                    }
                }
            }
        });

        // The list can be built after the download returns, when the view may already be
        // destroyed; the empty text, headers and adapter are only set while a view exists.
        if (getView() != null) {
            setEmptyText(getResources().getString(R.string.global_no_data_title));
            if(mViews != null){
                for(View viewItem : mViews){
                    // Header views must be added before setListAdapter, or older ListView versions
                    // throw.
                    getListView().addHeaderView(viewItem);
                }
            }
            setListAdapter(mSeparatedListAdapter);
        }

    }


}
