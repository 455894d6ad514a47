/*
 * Fetches up to NEWS_COUNT items of one feed through NewsDAO once the activity is created, and
 * shows them in a list wrapped in an ad layout. The feed id arrives as a String argument and is
 * parsed to an int for the request. Tapping a row reads the News object the row carries as a tag
 * and passes it to NewsDetailActivity as a serializable extra.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.NewsDetailActivity;
import com.synotro.amateurvoetbalapp.adapters.NewsListAdapter;
import com.synotro.amateurvoetbalapp.api.model.News;
import com.synotro.amateurvoetbalapp.net.dao.NewsDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;
import com.synotro.amateurvoetbalapp.utils.views.AdSwitcherView;

import java.util.ArrayList;

/**
 * News of one club feed (the drawer's newsId); tapping an item opens the news detail screen.
 */
public class NewsListFragment extends ListFragment {
    /**
     * Argument key; the drawer's news rows use the same string in their bundles.
     */
    private static final String NEWS_ID = "newsId";
    /**
     * Number of newest items requested.
     */
    private static final int NEWS_COUNT = 20;

    private String mNewsId;

    /**
     * Stores the id as text; downloadNews parses it later.
     */
    public static NewsListFragment newInstance(String newsId) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString(NEWS_ID, newsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mNewsId stays null without arguments, and Integer.parseInt in downloadNews then
            // throws, so the id must be supplied. A value of 0 asks for all feeds of the club.
            mNewsId = getArguments().getString(NEWS_ID);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The News object travels in the row's tag under R.string.args; a row without it does
        // nothing when tapped.
        News news = (News) v.getTag(R.string.args);
        if (news != null) {
            Intent i = new Intent(getActivity(), NewsDetailActivity.class);
            // News is Serializable, so the whole item goes as an extra under "item".
            i.putExtra("item", news);
            startActivity(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ListFragment's own view is placed inside the listviewlayout container of the ad
        // layout. The standard list handling keeps working, and the ad view sits in the same
        // parent.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.ad_layout_list_fragment, container, false);
        RelativeLayout listViewLayout = (RelativeLayout) parent.findViewById(R.id.listviewlayout);
        listViewLayout.addView(v);
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the request here, after the view exists. The answer arrives later through the
        // handler.
        downloadNews();

        // The ad view is found in the wrapping layout that onCreateView returned.
        AdSwitcherView adSwitcherView = (AdSwitcherView) getView().findViewById(R.id.adview);
        adSwitcherView.setViewType("news");

        ActionbarConfig.navDrawerBarSetTitle(getActivity(), getResources().getString(R.string.fragment_news_action_bar_title));
        // Send AnalyticsScreen
        Utils.SendAnalyticsScreen(getActivity(), this);
    }

    private void downloadNews() {
        NewsDAO newsDAO = new NewsDAO(getActivity());
        newsDAO.getNews(getString(R.string.public_api_key), Integer.parseInt(mNewsId), NEWS_COUNT, new ResponseHandler<ArrayList<News>>() {
            @Override
            public void responseReceived(ArrayList<News> items) {
                // The response can arrive after the fragment has lost its view
                try {
                    initListView(items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the empty text before the adapter so an empty result shows the no-data message. A
     * failed request yields an empty list from NewsDAO, so the user then sees that text.
     * setListShown(true) replaces the progress indicator with the list.
     */
    private void initListView(ArrayList<News> newsItems) {
        setEmptyText(getString(R.string.global_no_data_title));
        getListView().setAdapter(new NewsListAdapter(getActivity(), newsItems, R.layout.row_news));
        setListShown(true);
    }

}
