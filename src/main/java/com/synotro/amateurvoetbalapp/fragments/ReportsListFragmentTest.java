/*
 * Shows the same reports and live-chat list, but the two requests are chained: the team uid comes
 * from the fragment arguments, written reports are fetched first, and only a 200 response for them
 * starts the match request. The match callback then builds the list a single time from both stored
 * lists. newInstance reuses one static instance and clears its list when asked for another team,
 * which makes onActivityCreated download again. initListView builds new adapters on every call and
 * colors the section headers from club settings that it reads from preferences again itself.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.synotro.amateurvoetbalapp.net.dao.MatchDAO;
import com.synotro.amateurvoetbalapp.net.dao.ResultDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsListFragmentTest extends ListFragment {

	/**
	 * The key under which the team uid is stored in the fragment arguments bundle.
	 */
	private static final String UID = "uid";

	private String mUid;
	private ClubSettings mClubSettings;

	private MatchesAdapter mMatchAdapter;
	private ArrayList<Match> mMatchItems;

	private NewsListAdapter mNewsListAdapter;
	private ArrayList<News> mNewsItems;
	
	private ArrayList<View> mViews;
	
	/**
	 * Also written by the constructor, so the most recently created instance is the one
	 * newInstance returns.
	 */
	private static ReportsListFragmentTest mReportsListFragment;
	
	/**
	 * Reuses the shared instance and merges the uid into any existing arguments, because arguments
	 * cannot be replaced once the fragment is attached. For another team the uid is set at once and
	 * the old list dropped, so the next onActivityCreated downloads that team's reports.
	 */
	public static ReportsListFragmentTest newInstance(String uid) {
		if(mReportsListFragment == null) {
			mReportsListFragment = new ReportsListFragmentTest();
		}

		Bundle args = new Bundle();
		args.putString(UID, uid);

		if (mReportsListFragment.getArguments() != null) {
			// The uid must not be null here. For example, if the instance holds uid "A",
			// newInstance("B") sets mUid to "B" and removes the adapter, so the adapter check in
			// onActivityCreated triggers a fresh download; calling newInstance("A") again keeps
			// the rows already shown.
			if (!uid.equals(mReportsListFragment.mUid)) {
				mReportsListFragment.mUid = uid;
				mReportsListFragment.setListAdapter(null);
			}
			mReportsListFragment.getArguments().putAll(args);
		} else {
			mReportsListFragment.setArguments(args);
		}

		
		return mReportsListFragment;
	}

	public ReportsListFragmentTest() {
		mReportsListFragment = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Runs after newInstance has set up the arguments, so for an instance that is reused
			// it writes back the same uid.
			mUid = getArguments().getString(UID);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			SharedPreferences prefs = getActivity().getSharedPreferences(
					"com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);

			// If parsing fails, mClubSettings stays as it was, and the color steps that test it
			// for null are skipped.
			JSONObject jsonSettings = new JSONObject(prefs.getString(
					"com.synotro.amateurvoetballapp.club.settings",
					""));
			mClubSettings = ClubSettings.fromJSON(jsonSettings);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final ListAdapter existingAdapter = getListAdapter();

		if (existingAdapter == null || existingAdapter.getCount()==0) {
			// Only the reports request starts here, because the match request is started from the
			// reports callback.
			downloadNews();
		}
		Utils.SendAnalyticsScreen(getActivity(), this);
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//views can mess up the header, we need to reinit.
		if(getListAdapter() != null &&  ( mNewsItems != null || mMatchItems != null )){
			// Rebuilds when at least one list has already been stored; clearing the adapter first
			// makes the new view be set up from the stored data.
			setListAdapter(null);
			initListView(mNewsItems, mMatchItems);
		}   	
    }
	
	/** COMMUNICATION **/

	private void downloadNews() {
		ResultDAO resultDao = new ResultDAO(getActivity());
		resultDao.getWrittenReports(getString(R.string.public_api_key), mUid, new ResponseHandler<ArrayList<News>>() {
			@Override
			public void responseReceived(ArrayList<News> list, int code) {
				super.responseReceived(list,code);
				// If the status is not 200, the match request is never made, so this round neither
				// updates the list nor sets it up.
				if(code == HttpURLConnection.HTTP_OK){
					mNewsItems = list;
					mNewsListAdapter = new NewsListAdapter(getActivity(), list, R.layout.row_news_team_overview);
					if (mClubSettings != null) {
						mNewsListAdapter.setPrimaryColor(mClubSettings.getPrimaryAppColor());
					}
					// Requested only after mNewsItems has been stored, so the match callback can
					// build both sections together.
					downloadLiveChatReport();
				}
			}
		});
	}

	private void downloadLiveChatReport() {
		MatchDAO matchDao = new MatchDAO(getActivity());
		matchDao.getMatches(getString(R.string.public_api_key), mUid, -14, new ResponseHandler<ArrayList<Match>>() {
			@Override
			public void responseReceived(final ArrayList<Match> list, int code) {
				super.responseReceived(list,code);

				// The match response's status code is not checked. Only matches with at least one
				// message are kept; for example, five matches of which two have messages give two
				// chat rows.
				ArrayList<Match> matches = new ArrayList<Match>();

				for(Match m : list) {

					if (m.getMessageInfo().getCount() > 0) {
						matches.add(m);
					}
				}

				// Replaces the previous chat list entirely, rather than adding to it.
				mMatchItems = matches;

				try {
					// Any exception during the rebuild is printed and swallowed, so the list stays
					// as it was before.
					initListView(mNewsItems, mMatchItems);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void addHeaderView(View header){
		if(mViews == null){
			mViews = new ArrayList<View>();
		}
		
		if(!mViews.contains(header))
			mViews.add(header);
	}

	/** INTERFACE METHODS **/

	private void initListView(ArrayList<News> newsItems ,final ArrayList<Match> matches) {

		// Without a view nothing is built; the stored lists are used again by onViewCreated once a
		// view exists.
		if(getView()!= null){

			mMatchAdapter = new MatchesAdapter(getActivity(), matches, R.layout.row_game);
			if (mClubSettings != null) {
				mMatchAdapter.setPrimaryColor(mClubSettings.getPrimaryAppColor());
			}

			final SeparatedListAdapter sepAdapter = new SeparatedListAdapter(getActivity(), R.layout.header_list_matches);

			// Settings are parsed again here only to color the section headers; a JSONException
			// skips the coloring but still lets the sections be built.
			try {
				SharedPreferences prefs = getActivity().getSharedPreferences(
						"com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);

				JSONObject jsonSettings = new JSONObject(prefs.getString(
						"com.synotro.amateurvoetballapp.club.settings",
						""));
				ClubSettings clubSettings = ClubSettings.fromJSON(jsonSettings);

				sepAdapter.setColors(Color.parseColor(clubSettings.getPrimaryAppColor()));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Sections are added only for non-empty lists; both callers pass the fields
			// themselves, so the fields and the parameters hold the same lists.
			if (mNewsItems.size() > 0) {
				mNewsListAdapter = new NewsListAdapter(getActivity(), newsItems, R.layout.row_news_team_overview);
				sepAdapter.addSection(getResources().getString(R.string.team_overview_written_reports), mNewsListAdapter);
			}

			if (mMatchItems.size() > 0) {
				mMatchAdapter = new MatchesAdapter(getActivity(), mMatchItems, R.layout.row_game);
				sepAdapter.addSection(getResources().getString(R.string.team_overview_live_chat), mMatchAdapter);
				if (mClubSettings != null) {
					mMatchAdapter.setPrimaryColor(mClubSettings.getPrimaryAppColor());
				}
			}

			// The empty text and the headers are applied only when header views have been
			// registered.
			if(mViews != null){
				setEmptyText(getResources().getString(R.string.global_no_data_title));
				for (View header: mViews){
					getListView().addHeaderView(header);
				}
			}

			setListAdapter(sepAdapter);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Rows route exactly as in the team reports list: a Match tag opens the chat and a News
		// tag opens the detail screen.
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
}
