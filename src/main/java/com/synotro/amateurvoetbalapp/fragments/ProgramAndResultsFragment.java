/*
 * Hosts two tabs, the match program and the results, in a FragmentTabHost driven by the child
 * fragment manager, with an ad switcher set to the club programme view type. onCreateView builds
 * the tabs, sets the action bar title, colors the tab bar with the club's secondary color from
 * stored settings and gives each tab a custom indicator background. onActivityCreated then sets
 * the date offset and time format on the instance MatchListFragment.getInstance returns.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;
import com.synotro.amateurvoetbalapp.utils.views.AdSwitcherView;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramAndResultsFragment extends Fragment {

    private FragmentTabHost mTabHost;
    private AdSwitcherView mAdViewSwitcher;
    private MatchListFragment mMatchListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout.fragment_program_and_results, container, false);
        mTabHost = (FragmentTabHost) result.findViewById(android.R.id.tabhost);
        // setup must come before addTab; the child fragment manager keeps the tab fragments nested
        // inside this one.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        // Both tabs pass null arguments, so each list fragment starts from its own defaults.
        mTabHost.addTab(mTabHost.newTabSpec("Program").setIndicator(getResources().getString(R.string.fragment_program_and_results_program_tab_title)),
                MatchListFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Result").setIndicator(getResources().getString(R.string.fragment_program_and_results_results_tab_title)),
                ResultsListFragment.class, null);

        mAdViewSwitcher = (AdSwitcherView) result.findViewById(R.id.adview);
        mAdViewSwitcher.setViewType("club_programme");

        ActionbarConfig.navDrawerBarSetTitle(getActivity(), getResources().getString(R.string.fragment_program_and_results_action_bar_title));
        final SharedPreferences appSettings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);

        try {
            JSONObject clubSettingsJSONObject = new JSONObject(appSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            ClubSettings settings = ClubSettings.fromJSON(clubSettingsJSONObject);
            // If the settings cannot be parsed the exception is printed and the tab bar keeps its
            // layout background.
            mTabHost.getTabWidget().setBackgroundColor(Color.parseColor(settings.getSecondaryAppColor()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final TabWidget tabWidget = mTabHost.getTabWidget();
        // Turning off the strip leaves the custom indicator drawable as the only tab decoration.
        tabWidget.setStripEnabled(false); // Disable the strip
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View child = tabWidget.getChildAt(i);

            TextView tv = (TextView) child.findViewById(android.R.id.title);
            // Only children that have a title view get the indicator, so any other child keeps its
            // default background.
            if (tv != null) {
                child.setBackgroundResource(R.drawable.tab_indicator_ab_test_theme);
            }


        }

        return result;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has added the tabs; the offset 14 and the HH:mm pattern go to
        // the instance getInstance returns.
        mMatchListFragment = MatchListFragment.getInstance();
        mMatchListFragment.setDateOffset(14);
        mMatchListFragment.setDateFormat("HH:mm");
    }
}
