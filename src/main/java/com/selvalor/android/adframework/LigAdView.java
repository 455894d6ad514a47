package com.selvalor.android.adframework;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * <b>The <code>LigAdView</code> object is a WebView. </b>
 * </p>
 * <p>
 * Uses a {@link LigAdViewClient} that captures resource loading events
 * and checks each loaded URL.
 * <p>
 * If the URL's host is a known ad host, the URL is opened in a
 * {@link LigAdBrowser} activity.
 * </p>
 */
public class LigAdView extends WebView {

    // Default selvalor URL for displaying selvalor targeted ads.
    private static final String ADS_ENGINE_URL = "http://a.selvalor.com/?ids=";
    private static final String TAG = "LigAdView";

    private String placementUrl = null;

    /**
     * Only the XML-inflation constructor exists, so setup runs from onFinishInflate.
     */
    public LigAdView(Context aContext, AttributeSet aAttributeSet) {
        super(aContext, aAttributeSet);
    }



    private void init() {

        // Touchable
        setLongClickable(true);
        // Swallow move gestures
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View aView, MotionEvent aMotionEvent) {
             	boolean ret = false;
                if (aMotionEvent.getAction() == MotionEvent.ACTION_MOVE)
                   	ret = true;
            	return ret;
            }
        });
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
       }

    //Perform ad fill.
    public void fillLigAdView(Activity aActivity, int aPlacementId) {

        // Enable JavaScript Support
        final WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);

        LigAdViewClient ligAdViewClient = new LigAdViewClient(aActivity);
        setWebViewClient(ligAdViewClient);

        placementUrl = ADS_ENGINE_URL + aPlacementId;
        Log.d(TAG, "loading following url: " + placementUrl);

        loadUrl(placementUrl);
    }

    @Override
	public String toString() {
		return "LigAdView{" +
				"placementUrl='" + placementUrl + '\'' +
				", ADS_ENGINE_URL='" + ADS_ENGINE_URL + '\'' +
				'}';
	}
}
