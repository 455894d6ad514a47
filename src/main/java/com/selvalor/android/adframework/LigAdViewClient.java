package com.selvalor.android.adframework;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractList;
import java.util.ArrayList;

/**
 * This class captures all activity in the <code>WebViewClient</code> class. The initiator is typically a user clicking
 * on given area of the WebView. When a resource loads, the <code>onLoadResource</code> callback is called. <b>This
 * class will then capture the URL and compare its host to a list of hosts that indicate an ad has been clicked</b>. If so,
 * the URL is then opened in a <code>LigAdBrowser</code>
 */
public class LigAdViewClient extends WebViewClient {

    protected final static String EXTRA_MESSAGE = "com.selvalor.sdk.URL_MESSAGE";
    private static final String TAG = "LigAdViewClient";
    /**
     * Static and shared, so every new client appends the same five hosts again; lookups still work
     * because only contains is used.
     */
    private static final AbstractList<String> HOST_ARRAY_LIST = new ArrayList<String>(0);
    private Activity activity = null;
    private boolean adUrlLoadedSuccess;


    /**
     * Creates the client and registers the known ad hosts.
     *
     * @param aActivity , the activity used to start the {@link LigAdBrowser}
     */
    public LigAdViewClient(Activity aActivity) {
        super();
        activity = aActivity;
        HOST_ARRAY_LIST.add("r.selvalor.com");
        HOST_ARRAY_LIST.add("selvalor.com");
        HOST_ARRAY_LIST.add("www.selvalor.de");
        HOST_ARRAY_LIST.add("www.selvalor.com");
        HOST_ARRAY_LIST.add("directads2.selvalor.com");
        adUrlLoadedSuccess = false;
        Log.d(TAG, "Constructor Called adUrl: ");
    }

    @Override
    public void onPageFinished(WebView aWebView, String aAdUrl) {
        // After the first page finishes, every later resource load is stopped below, so only the
        // initial ad page renders fully.
        adUrlLoadedSuccess = true;
    }

    @Override
    public void onLoadResource(WebView aWebView, String aUrlString) {

        Log.d(TAG, "onLoadResource called: " + aUrlString);

        try {
            URL url = new URL(aUrlString);
            String hostString = url.getHost();
            Log.d(TAG, "hostString: " + hostString);
            // Only an exact host match counts; subdomains other than those listed do not open the
            // browser.
            if (HOST_ARRAY_LIST.contains(hostString)) {

                Intent intent = new Intent(activity, LigAdBrowser.class);
                intent.putExtra(EXTRA_MESSAGE, aUrlString);
                activity.startActivity(intent);
            }
        } catch (MalformedURLException aException) {
            Log.e(TAG, aException.getMessage());
        }
        if (adUrlLoadedSuccess)
            aWebView.stopLoading();
    }

    @Override
	public String toString() {
		return "LigAdViewClient{}";
	}
}
