/*
 * Shows match results grouped under date headers. onActivityCreated reads the club settings and,
 * if the list has no rows, fetches either every result or one team's results, depending on whether
 * a team uid was set; the response is stored in mItems and passed to initListView. initListView
 * sorts the results newest first, groups them by formatted date with sortList into a map that
 * keeps insertion order, and adds one ResultAdapter section per date to a SeparatedListAdapter
 * colored with the club colors. When a view exists, header views are attached before the adapter
 * is set.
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

import com.google.common.collect.ComparisonChain;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.adapters.ResultAdapter;
import com.synotro.amateurvoetbalapp.adapters.SeparatedListAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Result;
import com.synotro.amateurvoetbalapp.net.dao.ResultDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultsListFragment extends ListFragment {

	private String mTeamUid;
	private ClubSettings mClubSettings;
	private ArrayList<Result> mItems;
	private ArrayList<View> mViews;
	/**
	 * The constructor writes this field too, so getInstance returns the most recently created
	 * instance.
	 */
	private static ResultsListFragment listFragment;

	private SeparatedListAdapter mSeparatedListAdapter;
	
	public static ResultsListFragment getInstance() {
		if(listFragment == null) {
			listFragment = new ResultsListFragment();
		}

		return listFragment;
	}
	
	public ResultsListFragment() {
		listFragment = this;
	}
	
	public void setTeamUid(String uid) {
		mTeamUid = uid;
	}

	/** FRAGMENT METHODS **/

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindResources();

		ResultDAO resultDao = new ResultDAO(getActivity());
		ResponseHandler<ArrayList<Result>> responseHandler = new ResponseHandler<ArrayList<Result>>() {
			@Override
			public void responseReceived(ArrayList<Result> items) {
				mItems = items;
				try {
					initListView(mItems);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		//only download data if the listview does not contain any items already
		final ListAdapter existingAdapter = getListAdapter();
		if (existingAdapter == null || existingAdapter.getCount()==0) {
			//with a team uid download that team's results, otherwise do the normal call
			if (mTeamUid == null) {
				resultDao.getResults(getString(R.string.public_api_key), responseHandler);
			} else {
				// The team's uid is passed as its own argument to the request.
				resultDao.getResults(getString(R.string.public_api_key), mTeamUid, responseHandler);
			}
		}
		Utils.SendAnalyticsScreen(getActivity(), this);
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//views can mess up the header, we need to reinit.
		if(getListAdapter() != null &&  mItems != null){
			setListAdapter(null);
	    	initListView(mItems);
		}   	
    }
	
	public void addHeaderView(View header){
		if(mViews == null){
			mViews = new ArrayList<View>();
		}
		
		if(!mViews.contains(header))
			mViews.add(header);
	}
	
	/**
	 * Only calls the superclass, so tapping a result row opens nothing.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	/** INTERFACE METHODS **/

	private void bindResources() {
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);

		JSONObject jsonSettings;
		try {
			jsonSettings = new JSONObject(prefs.getString(
					"com.synotro.amateurvoetballapp.club.settings",
					""));
			// A parse failure leaves mClubSettings unchanged; while it is null, initListView keeps
			// the default colors.
			mClubSettings = ClubSettings.fromJSON(jsonSettings);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the already sorted results and appends each one to the group for its formatted date,
	 * so the groups come out in order of first appearance: newest day first, and within a day in
	 * list order.
	 */
	private Map<String, ArrayList<Result>> sortList(ArrayList<Result> showItems) throws ParseException {
		SimpleDateFormat inputSdf = new SimpleDateFormat("dd-MM-yyyyy");
		SimpleDateFormat outputSdf = new SimpleDateFormat("E d MMMM yyyy");
		Map<String, ArrayList<Result>> headerMap = new LinkedHashMap<>();
		for(Result item : showItems) {

			// A result whose date cannot be parsed is left out, as its section would be.
			Date date = inputSdf.parse(item.getDate(), new ParsePosition(0));
			if (date == null) {
				continue;
			}

			// The key uses the short weekday name; the section titles are formatted again later
			// with the full weekday.
			final String extractDate = outputSdf.format(date);

			if (headerMap.containsKey(extractDate)) {
				headerMap.get(extractDate).add(item);
			} else {
				final ArrayList<Result> eventsItemsSection = new ArrayList<>();
				eventsItemsSection.add(item);
				headerMap.put(extractDate, eventsItemsSection);
			}
		}
		Map<String, ArrayList<Result>> sectionedEvents = new LinkedHashMap<>();
		sectionedEvents.putAll(headerMap);

		return sectionedEvents;
	}

	private void initListView(ArrayList<Result> items) {

		mSeparatedListAdapter = new SeparatedListAdapter(getActivity(), R.layout.header_list_matches);
		Collection<ArrayList<Result>> eventsList = null;

		// Comparing second to first gives descending order, so a result from day 3 sorts before
		// one from day 1. A date that cannot be parsed makes compare return 0 after printing. Both
		// callers pass mItems, so this sorts the same list that sortList walks.
		Collections.sort(mItems, new Comparator<Result>() {
			@Override
			public int compare(Result first, Result second) {
				SimpleDateFormat inputSdf = new SimpleDateFormat("dd-MM-yyyy");

				int compareTo = 0;

				try {
					compareTo = ComparisonChain.start()
							.compare(inputSdf.parse(second.getDate()), inputSdf.parse(first.getDate()))
							.result();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return compareTo;
			}
		});
		try {
			eventsList = sortList(items).values();
		} catch (ParseException ignored){
			ignored.printStackTrace();
		}
		// Without stored club settings the list keeps its default colors.
		if (mClubSettings != null) {
			mSeparatedListAdapter.setColors(
					Color.parseColor(mClubSettings.getPrimaryAppColor()),
					Color.parseColor(mClubSettings.getSecondaryAppColor()));
		}

		// Copies the groups into a list in the map's order, so sections are added newest first.
		List<ArrayList<Result>> temp = new ArrayList<ArrayList<Result>>(eventsList);

		SimpleDateFormat inputSdf = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat outputSdf = new SimpleDateFormat("EEEE d MMMM yyyy");

		for(ArrayList<Result> results : temp){
			final ResultAdapter resultAdapter = new ResultAdapter(getActivity(), results);
			try {
				// Each section title comes from the group's first result, parsed again as
				// "dd-MM-yyyy" and shown with the full weekday; a group whose first date fails
				// this parse gets no section.
				Date date = inputSdf.parse(results.get(0).getDate());
				mSeparatedListAdapter.addSection(outputSdf.format(date), resultAdapter);
			} catch (ParseException ignored) {
			}
		}

		// The adapter is built even without a view; only attaching the headers and the adapter
		// needs one.
		if(getView()!=null) {
			if (mViews != null) {
				for (View header : mViews) {
					getListView().addHeaderView(header);
				}
			}
			setListAdapter(mSeparatedListAdapter);
			setEmptyText(getResources().getString(R.string.global_no_data_title));
		}
	}
}
