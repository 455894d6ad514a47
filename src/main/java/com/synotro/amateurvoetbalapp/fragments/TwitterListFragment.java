/*
 * Lists the club's tweets in a list fragment with an ad view. The club settings stored in shared
 * preferences provide the Twitter username and hashtag. ApiClub downloads the tweets and hands
 * them back through onFinish, which sorts them and fills the list. Tapping a tweet opens its
 * status page in a browser.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.adapters.TwitterListAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.net.ApiClub;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;
import com.synotro.amateurvoetbalapp.utils.views.AdSwitcherView;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;

public class TwitterListFragment extends ListFragment implements ApiClub.OnTweetsDownloadedFinish {

    private ClubSettings mClubSettings;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Rows carry their status as a view tag under the R.string.args key. A row without it does
        // nothing when tapped.
        Status status = (Status) v.getTag(R.string.args);
        if (status != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://twitter.com/username/statuses/" + status.getId())));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default ListFragment view is nested inside the ad layout. The returned parent is
        // then what getView() gives, so the ad view lookup in onActivityCreated can find
        // R.id.adview.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.ad_layout_list_fragment, container, false);
        RelativeLayout listViewLayout = (RelativeLayout) parent.findViewById(R.id.listviewlayout);
        listViewLayout.addView(v);
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences appPreferences = getActivity().getSharedPreferences(
                "com.synotro.amateurvoetbalapp.constants", 0);

        try {
            // An empty stored string makes JSONObject throw, which lands in the catch below and
            // starts no download.
            JSONObject clubSettingsJSONObject = new JSONObject(appPreferences.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
            ApiClub apiClub = new ApiClub();
            apiClub.getTwitterNews(mClubSettings.getTwitterUsername(), mClubSettings.getTwitterHashtag());
            // This fragment receives the downloaded tweets through onFinish.
            apiClub.setOnTweetsDownloadedFinish(this);
        } catch (JSONException e) {
            e.printStackTrace();
            // Without club settings there is no account to ask for: show the empty list.
            setEmptyText(getString(R.string.global_no_data_title));
            setListShown(true);
        }


        ((AdSwitcherView) getView().findViewById(R.id.adview)).setViewType("news");
        ActionbarConfig.navDrawerBarSetTitle(getActivity(), getResources().getString(R.string.fragment_twitter_action_bar_title));
        Utils.SendAnalyticsScreen(getActivity(), this);

    }


    @Override
    public void onFinish(List<Status> statuses) {
        // The download may finish after the view is gone. Then the result is dropped, since there
        // is no list to fill.
        if (getView() != null) {
            // Sorting then reversing gives descending order by the Status natural ordering, so for
            // [3, 1, 2] the list shows 3, 2, 1.
            Collections.sort(statuses);
            Collections.reverse(statuses);
            getListView().setAdapter(new TwitterListAdapter(getActivity(), statuses));
            // The empty text is set so that an empty result still shows the no-data message once
            // the list is shown.
            setEmptyText(getString(R.string.global_no_data_title));
            setListShown(true);
        }
    }
}
