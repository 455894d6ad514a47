/*
 * Shows a bundled HTML page, such as the terms, privacy or disclaimer text, in a WebView under an
 * action bar in the club's colours. The page's asset name arrives as the CONTENT argument.
 * onActivityCreated matches that name against string resources to pick the title, styles the
 * action bar from the stored club settings, and loads the page that loadSiteFromAssets reads from
 * the assets.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralPreferencesFragment extends Fragment {
    /**
     * Argument key for the asset name without its ".html" suffix; the value must be set, because
     * onActivityCreated calls equals on it.
     */
    private static final String CONTENT ="content";
    private String mContent;
    private WebView mWebView;

    private ClubSettings mClubSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mContent = getArguments().getString(CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_preferences, container, false);

        // Bound here so that onActivityCreated, which runs after the view exists, can load the
        // page into it.
        mWebView = (WebView) view.findViewById(R.id.fragment_general_preferences_webview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A value that matches none of the three resources leaves the title null.
        String title = null;
        if(mContent.equals(getString(R.string.preference_web_terms))){
            title = getString(R.string.global_terms_and_conditions_title);
        } else if(mContent.equals(getString(R.string.preference_web_privacy))){
            title = getString(R.string.global_privacy_title);
        } else if(mContent.equals(getString(R.string.preference_web_disclaimer))){
            title = getString(R.string.global_disclaimer_title);
        }

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants" ,
                Context.MODE_PRIVATE);


        JSONObject clubSettingsJSONObject = null;
        try {
            clubSettingsJSONObject = new JSONObject(sharedPreferences.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);

            // The action bar is styled only when the stored settings parse; otherwise it keeps its
            // previous look, and the page still loads.
            ActionbarConfig.AvaActionBar(getActivity(), mClubSettings.getPrimaryAppColor(),mClubSettings.getSecondaryAppColor(), title, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The asset name is the content value plus ".html". The page is passed as it is, not as a
        // URL-encoded data URL, so characters such as '#' and '%' stay in it.
        mWebView.loadDataWithBaseURL(null, loadSiteFromAssets(mContent), "text/html", "UTF-8", null);
        // Send AnalyticsScreen
        Utils.SendAnalyticsScreen(getActivity(), this);

    }

    private String loadSiteFromAssets(String filename) {

        byte[] buffer = null;
        try {
            InputStream is = getActivity().getAssets().open(filename + ".html");
            // available() is used as the whole file size, so the buffer is sized once and filled
            // by a single read; the bytes are then decoded with the platform default charset,
            // which is UTF-8 on Android.
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing asset leaves the buffer unset; show an empty page then
        return buffer == null ? "" : new String(buffer);
    }


}
