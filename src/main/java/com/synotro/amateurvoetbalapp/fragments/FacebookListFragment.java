/*
 * Lists the club's Facebook posts and opens a tapped post in the general news detail screen.
 * onActivityCreated reads the club settings from private SharedPreferences, then either downloads
 * the posts for the club's Facebook page through NewsDAO or rebinds the items already kept in
 * mFacebookItems. Every path ends in initListView, which binds a FacebookNewsAdapter and swaps the
 * progress view for the list or the empty text. onCreateView nests the standard list view inside
 * the ad layout.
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

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.NewsDetailActivity;
import com.synotro.amateurvoetbalapp.adapters.FacebookNewsAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.FacebookNews;
import com.synotro.amateurvoetbalapp.api.model.News;
import com.synotro.amateurvoetbalapp.net.dao.NewsDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;
import com.synotro.amateurvoetbalapp.utils.views.AdSwitcherView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookListFragment extends ListFragment {
    /**
     * Downloaded posts, held for the life of the fragment instance; null means nothing has arrived
     * yet.
     */
    private ArrayList<FacebookNews> mFacebookItems;
    private ClubSettings mClubSettings;
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        FacebookNews item = (FacebookNews) v.getTag(R.string.args);
        if(item != null){
            // The post is copied into a News, with its title kept and its content used as the
            // description, so NewsDetailActivity can show it like a news item; no other News
            // fields are filled.
            News news = new News();
            news.setTitle(item.getTitle());
            news.setDescription(item.getContent());
           Intent i = new Intent(getActivity(), NewsDetailActivity.class);
           i.putExtra("item", news);
           startActivity(i);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences prefs = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants" ,
                Context.MODE_PRIVATE);
        JSONObject clubSettingsJSONObject = null;
        try {
            clubSettingsJSONObject = new JSONObject(prefs.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Items already loaded are kept when the view is recreated and bound to the new list, so
        // the download only runs once per fragment instance.
        if(mFacebookItems == null){
            downloadFacebook();
        } else {
            initListView(mFacebookItems);
        }

        // The ad view and the action bar title reuse the news screen's type and title.
        AdSwitcherView adSwitcherView = (AdSwitcherView) getView().findViewById(R.id.adview);
        adSwitcherView.setViewType("news");

        ActionbarConfig.navDrawerBarSetTitle(getActivity(), getResources().getString(R.string.fragment_news_action_bar_title));
        // Send AnalyticsScreen
        Utils.SendAnalyticsScreen(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.ad_layout_list_fragment, container, false);
        RelativeLayout listViewLayout = (RelativeLayout) parent.findViewById(R.id.listviewlayout);
        listViewLayout.addView(v);
        return parent;
    }

    private void downloadFacebook(){
        NewsDAO newsDAO = new NewsDAO(getActivity());
        // The page name comes from the club settings; without them there is no page to ask for and
        // the empty list is shown.
        if (mClubSettings == null) {
            initListView(new ArrayList<FacebookNews>());
            return;
        }
        newsDAO.getFacebookNews(mClubSettings.getFacebookPageName(), new ResponseHandler<ArrayList<FacebookNews>>() {
            @Override
            public void responseReceived(ArrayList<FacebookNews> responseObject) {
                super.responseReceived(responseObject);
                // Items are stored before binding, so if binding throws (for example when the view
                // is already gone), the next onActivityCreated can still show them without
                // downloading again.
                mFacebookItems = responseObject;
                try {
                    initListView(mFacebookItems);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    private void initListView(ArrayList<FacebookNews> newsItems){
        // The empty text shows when the download gives no posts or when no club settings were
        // found.
        setEmptyText(getString(R.string.global_no_data_title));
        getListView().setAdapter(new FacebookNewsAdapter(getActivity(), newsItems));
        setListShown(true);


    }

}
