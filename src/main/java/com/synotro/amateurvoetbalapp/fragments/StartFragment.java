/*
 * Builds the home screen list: a header of the latest news in a pager and, below it, upcoming
 * matches grouped into one section per day. The matches cover the followed teams and the user's
 * own team. onViewCreated reads stored settings and adds the header views. onActivityCreated then
 * downloads news and matches, or reuses what this instance already holds, and each response is
 * turned into views by initHeaderPager or initListView. sortList groups matches by local day and
 * orders them by start time, and initListView orders the days and wraps each in a MatchesAdapter
 * inside one SeparatedListAdapter.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.MatchInfoActivity;
import com.synotro.amateurvoetbalapp.activities.NewsDetailActivity;
import com.synotro.amateurvoetbalapp.adapters.HeaderNewsFragmentAdapter;
import com.synotro.amateurvoetbalapp.adapters.MatchesAdapter;
import com.synotro.amateurvoetbalapp.adapters.SeparatedListAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.News;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.net.dao.MatchDAO;
import com.synotro.amateurvoetbalapp.net.dao.NewsDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;
import com.synotro.amateurvoetbalapp.utils.views.AdSwitcherView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class StartFragment extends ListFragment {

	private static StartFragment mStartfragment;
	private ClubSettings mClubSettings;
	private ArrayList<News> mNewsItems;
	private ViewPager mHeaderPager;
	private TextView mUpcomingMatchesTextView, mLatestNewsTextView;
	private ArrayList<Match> mMatchItems;
	private Context mContext;
	private ViewFlipper mNewsViewFlipper;
	private SeparatedListAdapter mSeparatedListAdapter;
	private HeaderNewsFragmentAdapter mHeaderAdapter;
	private Team mMyTeam;
	private AdSwitcherView mAdViewSwitcher;
	private SharedPreferences mSettings;
	public StartFragment() {
		super();
	}
	
	public static StartFragment newInstance() {
		mStartfragment = new StartFragment();	
		return mStartfragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The default ListFragment view is placed inside the fragment_start layout, so later
		// lookups through getView() search this wrapper and the list inside it.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.fragment_start, container, false);
		RelativeLayout listViewLayout = (RelativeLayout) parent.findViewById(R.id.listviewlayout);
		listViewLayout.addView(v);
		return parent;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mContext = getActivity();
		// bindResources must run first: it sets mSettings and creates the title views that
		// initClubColors colors, and it adds the header views before any adapter is set.
		bindResources();
		initClubColors();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActionbarConfig.navDrawerBarSetTitle(getActivity(), getResources().getString(R.string.app_name));
		// Downloads when either list is missing or the followed teams changed; otherwise it
		// rebuilds the views from data this instance already holds.
		if (mNewsItems == null || mMatchItems == null || mSettings.getBoolean("com.synotro.amateurvoetbalapp.following_teams_changed", false)) {
			
			// Gson yields null for an empty stored string, so with no followed teams an empty
			// match list is shown and no match request is made.
			HashMap<String, Team> myFollowingTeams = new Gson().fromJson(mSettings.getString("com.synotro.amateurvoetballapp.my.follow.teams", ""), new TypeToken<HashMap<String, Team>>() {
			}.getType());

			if (myFollowingTeams !=  null && myFollowingTeams.size() > 0) {
				downloadMatches();
			} else {
				initListView(new ArrayList<Match>());
			}
			downloadNews();
			// The flag is cleared once the requests have started, so later calls reuse the held
			// data unless the team selection changes again.
			mSettings.edit().putBoolean("com.synotro.amateurvoetbalapp.following_teams_changed", false).commit();
		} else {
			if (mNewsItems != null) {
				initHeaderPager(mNewsItems);

			}

			// mSeparatedListAdapter is assigned only in initListView, which is why it, not
			// getListAdapter, marks a list that was already built.
			if (mSeparatedListAdapter != null) {
				if (getListView() != null) {
					initListView(mMatchItems);
				}
			}
		}
		
		//Init the AdView
		((AdSwitcherView)getView().findViewById(R.id.adview)).setViewType("home");

		Utils.SendAnalyticsScreen(getActivity(), this);
	}

	private void bindResources() {
		mSettings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
		try {
			JSONObject clubSettingsJSONObject = new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
			mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
			mMyTeam = new Gson().fromJson(mSettings.getString("com.synotro.amateurvoetballapp.my.team", ""), Team.class);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Title views are built in code and added below as list headers in the order news title,
		// news flipper, matches title; initClubColors colors the two titles afterwards.
		mUpcomingMatchesTextView = new TextView(getActivity());
		mUpcomingMatchesTextView.setText(getResources().getString(R.string.fragment_start_upcoming_matches_title));
		mUpcomingMatchesTextView.setClickable(false);
		mUpcomingMatchesTextView.setPadding(20, 5, 0, 5);
		mUpcomingMatchesTextView.setTextSize(10);
		mUpcomingMatchesTextView.setTypeface(null, Typeface.BOLD);
		mLatestNewsTextView = new TextView(getActivity());
		mLatestNewsTextView.setText(getResources().getString(R.string.fragment_start_latest_news_title));
		mLatestNewsTextView.setClickable(false);
		mLatestNewsTextView.setPadding(20, 5, 0, 5);
		mLatestNewsTextView.setTextSize(10);
		mLatestNewsTextView.setTypeface(null, Typeface.BOLD);

		View headerView = View.inflate(getActivity(), R.layout.header_start, null);
		mNewsViewFlipper = (ViewFlipper) headerView.findViewById(R.id.start_fragment_news_view_flipper);
		mNewsViewFlipper.setInAnimation(getActivity(), android.R.anim.fade_in);
		mNewsViewFlipper.setOutAnimation(getActivity(), android.R.anim.fade_out);

		getListView().addHeaderView(mLatestNewsTextView);
		getListView().addHeaderView(mNewsViewFlipper);
		getListView().addHeaderView(mUpcomingMatchesTextView);
	}
	
	private void initClubColors(){
		
		// clubSettings stays null if the stored JSON does not parse; the titles then keep their
		// default background.
		ClubSettings clubSettings = null;
		try {
			 JSONObject clubSettingsJSONObject = new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
			 clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (clubSettings != null) {
			mUpcomingMatchesTextView.setBackgroundColor(Color.parseColor(clubSettings.getSecondaryAppColor()));
			mLatestNewsTextView.setBackgroundColor(Color.parseColor(clubSettings.getSecondaryAppColor()));
		}
	}

	private void initHeaderPager(ArrayList<News> newsItems) {
		mHeaderAdapter = new HeaderNewsFragmentAdapter(getActivity(), newsItems);
		mHeaderPager = (ViewPager) getView().findViewById(R.id.pager_viewpager);
		mHeaderPager.setAdapter(mHeaderAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator) getView().findViewById(R.id.pager_indicator);
		indicator.setViewPager(mHeaderPager);
		indicator.setCentered(true);
		final float density = getResources().getDisplayMetrics().density;
		// The radius is in pixels, so 5 is scaled by density: at density 2 the dots get a 10 pixel
		// radius.
		indicator.setRadius(5 * density);
		// Without stored club settings the indicator keeps its default colors.
		if (mClubSettings != null) {
			indicator.setStrokeColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
			indicator.setPageColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
			indicator.setFillColor(Color.parseColor(mClubSettings.getPrimaryAppColor()));
		}
		// Switches the flipper to its second child once news items exist.
		mNewsViewFlipper.setDisplayedChild(1);
		
		mHeaderAdapter.setOnItemClickListener(new HeaderNewsFragmentAdapter.OnItemClickedListener() {
			
			@Override
			public void onClick(News newsItem) {
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				intent.putExtra("item", newsItem);
				startActivity(intent);
			}
		});
	}

	private void initListView(final ArrayList<Match> items) {
		// A new adapter is built on each call, so a later response replaces the sections instead
		// of adding to them.
		mSeparatedListAdapter = new SeparatedListAdapter(mContext, R.layout.header_list_matches);
		
		
		Collection<ArrayList<Match>> collection = null;
		
		try {
			// sortList keys the sections by day text; only the values are used here, and the sort
			// below sets their order.
			Map<String, ArrayList<Match>> values = sortList(items);
			collection = values.values();
			if (mClubSettings != null) {
				mSeparatedListAdapter.setColors(Color.parseColor(mClubSettings.getPrimaryAppColor()));
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		List<ArrayList<Match>> temp = new ArrayList<ArrayList<Match>>(collection);

		// H is the 0 to 23 hour of the server's start dates.
		final SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ssZZZZ");
		final SimpleDateFormat toFormat = new SimpleDateFormat("EEEE d MMMM yyyy");

		// Days are ordered by their first match, which sortList already made the earliest of that
		// day, so sections appear in time order; a start date that fails to parse compares as
		// equal.
		Collections.sort(temp, new Comparator<ArrayList<Match>>() {

			@Override
			public int compare(ArrayList<Match> lhs, ArrayList<Match> rhs) {
				Date d1;
				Date d2;
				int compareTo = 0;
				try {
					d1 = fromFormat.parse(lhs.get(0).getStartDate());
					d2 = fromFormat.parse(rhs.get(0).getStartDate());
					compareTo = d1.compareTo(d2);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return compareTo;
			}
		});

		Iterator<ArrayList<Match>> iterator = temp.iterator();

		while (iterator.hasNext()) {
			ArrayList<Match> dayMatches = iterator.next();
			// Each day gets its own MatchesAdapter that shows only the time, because the day
			// itself becomes the section title.
			MatchesAdapter adapter = new MatchesAdapter(getActivity(), dayMatches, R.layout.row_game);
			adapter.setDateFormat("HH:mm");
			if (mClubSettings != null) {
				adapter.setPrimaryColor(mClubSettings.getPrimaryAppColor());
			}
			Date d1;
			try {
				d1 = fromFormat.parse(dayMatches.get(0).getStartDate());
				// The title uses the full weekday name, unlike the short name in the sortList key;
				// a section whose first date fails to parse is left out.
				mSeparatedListAdapter.addSection(toFormat.format(d1), adapter);
			} catch (ParseException e) {
			}
		}
		// Set on the ListView itself rather than through setListAdapter, so ListFragment's own
		// adapter stays unset.
		getListView().setAdapter(mSeparatedListAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// Rows carry their Match as a tag under R.string.args; clicks on views without
				// that tag are ignored.
				Match item = (Match) v.getTag(R.string.args);
				if (item == null) return;
				Intent intent = new Intent(getActivity(), MatchInfoActivity.class);
				intent.putExtra("item", item);
				startActivity(intent);
			}
		});
		// Replaces ListFragment's progress indicator with the list.
		setListShown(true);
	}
	
	/**
	 * Groups matches into day sections in first-seen order and sorts each section by start time; a
	 * start date that fails to parse in the grouping loop throws ParseException to the caller. For
	 * example, matches at 14:30 and 10:00 on one day and 12:00 on the next give two sections, the
	 * first holding 10:00 then 14:30.
	 */
	private Map<String, ArrayList<Match>> sortList(ArrayList<Match> showItems) throws ParseException {

		final SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ssZZZZ");
		final SimpleDateFormat toFormat = new SimpleDateFormat("E d MMMM yyyy");

		// Create Map which holds all sections of this list
		Map<String, ArrayList<Match>> sections = new LinkedHashMap<String, ArrayList<Match>>();

		// Separate all matches by date and fill the hashmap
		for (Match item : showItems) {

			// Create a date from the string
			Date date = fromFormat.parse(item.getStartDate());

			// toFormat uses the device's default time zone, so a match is filed under the local
			// day of its start time.
			String sectionId = toFormat.format(date);

			// If we already have a section for it we just add it.

			if (sections.containsKey(sectionId)) {
				sections.get(sectionId).add(item);
			} else {
				// Otherwise we make a new arraylist and add this item
				ArrayList<Match> eventsItemsSection = new ArrayList<Match>();
				eventsItemsSection.add(item);
				sections.put(sectionId, eventsItemsSection);
			}
		}
		Map<String, ArrayList<Match>> sectionedEvents = new LinkedHashMap<String, ArrayList<Match>>();
		sectionedEvents.putAll(sections);

		// Now we have the matches grouped by date. We sort each section by time.

		for (Map.Entry<String, ArrayList<Match>> entry : sectionedEvents.entrySet()) {

			// Each list is sorted in place, so the copied map holds the same lists and sees the
			// new order.
			Collections.sort(entry.getValue(), new Comparator<Match>() {

				@Override
				public int compare(Match lhs, Match rhs) {
					Date d1;
					Date d2;
					int compareTo = 0;
					try {
						d1 = fromFormat.parse(lhs.getStartDate());
						d2 = fromFormat.parse(rhs.getStartDate());
						compareTo = d1.compareTo(d2);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return compareTo;
				}
			});

		}
		return sectionedEvents;
	}
	
	private void downloadNews() {
		NewsDAO newsDAO = new NewsDAO(getActivity());
		// Requests the 5 newest items of feed 0, all the club's feeds.
		newsDAO.getNews(getString(R.string.public_api_key), 0, 5, new ResponseHandler<ArrayList<News>>() {

			@Override
			public void responseReceived(ArrayList<News> items) {
				// Stored before building so onActivityCreated can reuse the news when the view is
				// created again; a failure while building, such as a missing view, is only
				// printed.
				mNewsItems = items;
				try {
					initHeaderPager(mNewsItems);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void downloadMatches() {
		HashMap<String, Team> myFollowingTeams = new Gson().fromJson(mSettings.getString("com.synotro.amateurvoetballapp.my.follow.teams", ""), new TypeToken<HashMap<String, Team>>() {
		}.getType());
		if (myFollowingTeams == null) {
			initListView(new ArrayList<Match>());
		} else {
			// Uids of the followed teams plus the user's own team, which is added only if not
			// already followed so no uid is sent twice.
			ArrayList<String> teams = new ArrayList<String>();
			if (myFollowingTeams != null) {
				for (String teamUid : myFollowingTeams.keySet()) {
					teams.add(teamUid);
				}
				if (mMyTeam != null && !teams.contains(mMyTeam.getUid())) {
					teams.add(mMyTeam.getUid());
				}
				// StringUtils.join of a one-element array yields that list's text, so teams t1 and
				// t2 give "[t1, t2]", and stripping brackets and spaces leaves "t1,t2".
				String uids = StringUtils.join(new ArrayList<?>[] { teams }).replace("[", "").replace("]", "").replace(" ", "");
				MatchDAO matchDAO = new MatchDAO(getActivity());
				matchDAO.getMatches(getString(R.string.public_api_key), uids, 14, new ResponseHandler<ArrayList<Match>>() {

					@Override
					public void responseReceived(ArrayList<Match> item) {
						// Stored before building so the list can be rebuilt later without another
						// request.
						mMatchItems = item;
						try {
							initListView(mMatchItems);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}


}
