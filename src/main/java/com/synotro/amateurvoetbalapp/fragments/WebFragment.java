package com.synotro.amateurvoetbalapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;

/**
 * A club web page from the drawer: loads the "url" argument; "title" becomes the screen title.
 */
public class WebFragment extends Fragment {

    private WebView mWebView;

    public static WebFragment newInstance(Bundle args) {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same single WebView layout as the terms and privacy pages
        View view = inflater.inflate(R.layout.fragment_general_preferences, container, false);
        mWebView = (WebView) view.findViewById(R.id.fragment_general_preferences_webview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the page instead of in the browser
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getArguments().getString("url"));

        ActionbarConfig.navDrawerBarSetTitle(getActivity(), getArguments().getString("title"));
        // Send AnalyticsScreen
        Utils.SendAnalyticsScreen(getActivity(), this);
    }

}
