/*
 * Shows a team's written reports and live-chat matches together in one sectioned list.
 * onActivityCreated reads the club settings from shared preferences and, when the list has no rows
 * yet, starts two independent requests: written reports through ResultDAO and matches through
 * ApiMatch. Each callback stores its list and adapter in fields and then calls initListView, which
 * rebuilds the whole SeparatedListAdapter, so the list is redrawn each time data arrives, in
 * whichever order the responses come. Header views registered through addHeaderView are kept until
 * a list view exists to attach them to. Tapping a row opens a chat or detail screen, chosen by the
 * object tagged on the row's view.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.ChatLiveActivity;
import com.synotro.amateurvoetbalapp.activities.NewsDetailActivity;
import com.synotro.amateurvoetbalapp.adapters.MatchesAdapter;
import com.synotro.amateurvoetbalapp.adapters.NewsListAdapter;
import com.synotro.amateurvoetbalapp.adapters.SeparatedListAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.News;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.net.ApiMatch;
import com.synotro.amateurvoetbalapp.api.net.ApiRequest;
import com.synotro.amateurvoetbalapp.api.parse.MatchParser;
import com.synotro.amateurvoetbalapp.net.dao.ResultDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of a team's written reports and live chats. A single static instance is shared, and the
 * list is only downloaded when no filled adapter exists yet.
 */
public class ReportsListFragment extends ListFragment {

	/**
	 * Must be set through setTeamUid before onActivityCreated runs, because both requests read it
	 * at that point.
	 */
	private String mTeamUid;
	private ClubSettings mClubSettings;

	private MatchesAdapter mMatchAdapter;
	private ArrayList<Match> mMatches;

	private NewsListAdapter mNewsListAdapter;
	private ArrayList<News> mNews;

	private boolean mNewsReady = false;
	private boolean mLiveChatsReady = false;
	
	private SeparatedListAdapter mAdapter;
	
	/**
	 * Header views in the order they were registered, with no duplicates; they are only attached
	 * to a list view that has no headers yet.
	 */
	private ArrayList<View> mViews;
	
	private static ReportsListFragment mReportsListFragment;
	
	public static ReportsListFragment getInstance() {
		if(mReportsListFragment == null) {
			mReportsListFragment = new ReportsListFragment();
		}
		
		return mReportsListFragment;
	}
	
	/**
	 * Every construction overwrites the static field, so getInstance returns the most recently
	 * created instance, even one made by the framework rather than by getInstance.
	 */
	public ReportsListFragment() {
		mReportsListFragment = this;
	}

	public void setTeamUid(String uid) {
		mTeamUid = uid;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			SharedPreferences prefs = getActivity().getSharedPreferences(
					"com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);

			JSONObject jsonSettings = new JSONObject(prefs.getString(
					"com.synotro.amateurvoetballapp.club.settings",
					""));
			// A JSONException skips this assignment, so mClubSettings keeps its previous value and
			// the later color step is skipped while it is null.
			mClubSettings = ClubSettings.fromJSON(jsonSettings);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final ListAdapter existingAdapter = getListAdapter();

		// For example, an instance that is attached again with three rows still in its adapter
		// makes no requests and keeps those rows.
		if (existingAdapter == null || existingAdapter.getCount()==0) {
			downloadNews();
			downloadLiveChatReport();
		} 
		Utils.SendAnalyticsScreen(getActivity(), this);
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//views can mess up the header, we need to reinit.
		if(getListAdapter() != null &&  mMatches != null && mNews !=null ){
			// Runs only after both responses have stored their lists; the old adapter is dropped
			// and everything is rebuilt against the newly created view.
			setListAdapter(null);
	    	initListView();
		}   	
    }
	
	public void addHeaderView(View header){
		if(mViews == null){
			mViews = new ArrayList<View>();
		}
		
		// The duplicate check stops a header from being attached twice when the same view is
		// registered again.
		if(!mViews.contains(header))
			mViews.add(header);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The target screen depends on the exact class of the row's tag, so a tag of any other
		// class, including a subclass, opens nothing. Both screens receive the object under the
		// extra "item".
		if(v.getTag(R.string.args) != null){
			if(v.getTag(R.string.args).getClass() == Match.class){
				//we have a chat match
				Match selectedItem = (Match)v.getTag(R.string.args);
				Intent intent = new Intent(getActivity(), ChatLiveActivity.class);
			    intent.putExtra("item", selectedItem);
				startActivity(intent);
				
			}else if(v.getTag(R.string.args).getClass() == News.class){
				//we have a news item
				News selectedItem = (News) v.getTag(R.string.args);
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				intent.putExtra("item", selectedItem);
				startActivity(intent);
			}

		}
	}

	/** COMMUNICATION **/

	private void downloadNews() {
		ResultDAO resultDao = new ResultDAO(getActivity());
		resultDao.getWrittenReports(getString(R.string.public_api_key), mTeamUid, new ResponseHandler<ArrayList<News>>() {
			@Override
			public void responseReceived(ArrayList<News> list, int code) {
				super.responseReceived(list,code);
				// Any other status code leaves the news fields untouched, so the reports section
				// simply does not appear.
				if(code == HttpURLConnection.HTTP_OK){
					mNews = list;
					mNewsListAdapter = new NewsListAdapter(getActivity(), list, R.layout.row_news_team_overview);
					mNewsReady = true;
					try {
						// An IllegalStateException thrown during the rebuild is only printed; the
						// stored list and adapter remain for the next rebuild in onViewCreated.
						initListView();

					} catch (IllegalStateException ignored) {
						ignored.printStackTrace();
					}
				}
			}
		});
	}

	private void downloadLiveChatReport() {
		ApiMatch matches = new ApiMatch(getString(R.string.base_url));
		matches.addCallback(new ApiRequest.Callback() {
			@Override
			public void onRequestComplete(Response response) {
				// Each response replaces the list with a new one. The JSON is an object whose keys
				// each map to an array of matches, and only matches with a message count above
				// zero are kept.
				mMatches = new ArrayList<Match>();
				try {
					JSONObject json = new JSONObject(response.getData());
					Iterator<?> keys = json.keys();

					while( keys.hasNext() ) {
						String key = keys.next().toString();
						JSONArray j = json.getJSONArray(key);

						ArrayList<Match> match = new MatchParser().getItems(j, key);

						for(Match m : match) {

							if (m.getMessageInfo().getCount() > 0) {
								mMatches.add(m);
							}
						}


						// This step runs inside the key loop, so with three keys the list is
						// rebuilt three times, each time with the matches collected so far. If the
						// object has no keys, this response never rebuilds the list.
						mMatchAdapter = new MatchesAdapter(getActivity(), mMatches, R.layout.row_game);
						if (mClubSettings != null) {
							mMatchAdapter.setPrimaryColor(mClubSettings.getPrimaryAppColor());
						}
						mLiveChatsReady = true;
						initListView();

					}


				} catch (JSONException e){
					// When parsing fails partway, matches from earlier keys stay in mMatches, and
					// the adapter built for them stays shown.
					e.printStackTrace();
				}
			}
		});

		// The callback is registered above before this call, so it is already in place when the
		// response comes back.
		matches.getMatchesForUids(getString(R.string.public_api_key), -14, mTeamUid);
	}


	/** INTERFACE METHODS **/

	private void initListView() {
		// Does nothing without a view. The news and the live chats each get a section once they have
		// items; the headers are added once to each list view.
		if(getView()!=null){
			setEmptyText(getResources().getString(R.string.global_no_data_title));
			// Checking the header count attaches the headers once per list view; the new list view
			// created after onViewCreated starts with zero headers, so they are added to it again.
			if(mViews != null && getListView().getHeaderViewsCount() == 0){
				setEmptyText(getResources().getString(R.string.global_no_data_title));
				for (View header: mViews){
					getListView().addHeaderView(header);
				}
			}

			// A new adapter is built on every call. Reports always come before live chats whatever
			// order the responses arrived in, and an empty or missing adapter adds no section, so
			// with neither only the empty text shows.
			mAdapter = new SeparatedListAdapter(getActivity(), R.layout.header_list_matches);
			if (mNewsListAdapter != null && mNewsListAdapter.getCount() > 0) {
				mAdapter.addSection(getString(R.string.team_overview_written_reports), mNewsListAdapter);
			}
			if (mMatchAdapter != null && mMatchAdapter.getCount() > 0) {
				mAdapter.addSection(getString(R.string.team_overview_live_chat), mMatchAdapter);
			}
			setListAdapter(mAdapter);
		}
	}
}
