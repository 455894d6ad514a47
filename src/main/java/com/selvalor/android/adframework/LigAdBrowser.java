/*
 * Shows an ad's landing page in a full-screen WebView inside its own activity. The page URL comes
 * in as an intent extra. onCreate builds the WebView and its client and loads the page. URLs
 * containing the store scheme are handed to another app instead, which also closes this activity.
 * Each finished page updates the shared mLandingPageUrl and mLandingPageTitle fields. The Email
 * and Browser menu items send those on to a mail app or an external browser.
 */
package com.selvalor.android.adframework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Our very own little Native WebView. 
 *
 */
public class LigAdBrowser extends Activity {

    /**
     * Matched as a substring anywhere in a URL, not only as a prefix.
     */
    private static final String GOOGLE_PLAY_LINK = "market://";
    private static final String TAG = "LigAdBrowser";

    /**
     * Starts as the URL from the intent and is replaced by each page that finishes loading. The
     * email and browser actions use it.
     */
    private String mLandingPageUrl = "";
    /**
     * Stays empty until the first page finishes; sendEmail then falls back to a default subject.
     */
    private String mLandingPageTitle = "";
    
    private final static int EMAIL_ID = 11;
    private final static int BROWSER_ID = 12;

    @Override
    public void onCreate (Bundle aSavedInstanceState)
    {
        Log.d(TAG,"onCreate called");
        super.onCreate(aSavedInstanceState);
        
        //Fetch the target URL
		Intent intent = getIntent();
        // The extra key is the constant defined in LigAdViewClient, so the sender and this
        // activity must share it.
        final String targetUrl = intent.getStringExtra(LigAdViewClient.EXTRA_MESSAGE);
        mLandingPageUrl = targetUrl;

        //Declare the WebView and Set view as content view
        final WebView webView = new WebView(LigAdBrowser.this);
		webView.setClickable(true);
        webView.setPadding(0, 0, 0, 0);
        // Enable Zoom and Pinch in - out
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        setContentView(webView);

        // Enable JavaScript
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        // Enable Back button on Action Bar for Honeycomb devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(android.R.drawable.ic_menu_close_clear_cancel);
            getActionBar().setTitle("");
        } 
        
        // Hand Google Play links to an external app, load everything else here
        webView.setWebViewClient(new WebViewClient() {

        	@Override 
            public boolean shouldOverrideUrlLoading(final WebView aWebView, String aUrl) {
            	Log.d(TAG,"shouldOverrideUrlLoading: " + aUrl);
                boolean ret = false;
            	// Returning false lets the WebView load the URL itself; returning true stops the
            	// WebView from loading it.
            	if (aUrl.contains(GOOGLE_PLAY_LINK))
            	{
            		Intent gotoGooglePlay = new Intent(Intent.ACTION_VIEW);
            		gotoGooglePlay.setData(Uri.parse(aUrl));
            		// Without a store app the page stays open.
            		try {
            			LigAdBrowser.this.startActivity(gotoGooglePlay);
            			// The activity closes only after the store app has started, so the user
            			// returns to the caller, not to this page.
            			finish();
            		} catch (ActivityNotFoundException ex) {
            			Log.d(TAG,"No app to open: " + aUrl);
            		}
            		ret = true;
            	}
                return  ret;
            }

        	// Runs for every finished page, including redirects and pages reached by links. The
        	// fields therefore always describe the most recent page.
        	public void onPageFinished(WebView aWebView, String aUrl) {
        		Log.d(TAG,"onPageFinished: " + aUrl);
        		mLandingPageUrl = aUrl;
        		mLandingPageTitle = webView.getTitle();
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    getActionBar().setTitle(mLandingPageTitle);
        	}
        	
        	public void onReceivedError(WebView aView, int aErrorCode, String aDescription, String aFailingUrl) {
        		Log.d(TAG,"onReceivedError: " + aFailingUrl + " errorCode:"+aErrorCode+" description:"+aDescription);
        	}
        });

        webView.loadUrl(targetUrl);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu aMenu) {
    		// Both items share group 1; Browser has order 1 and Email has order Menu.NONE, which
    		// is 0, so Email is listed first.
    		MenuItem emailButtonMenuItem = aMenu.add(1, EMAIL_ID,Menu.NONE, "Email");
    		MenuItem browserButtonMenuItem = aMenu.add(1, BROWSER_ID, 1, "Browser");
    		emailButtonMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    			
    			@Override
    			public boolean onMenuItemClick(MenuItem aItem) {
    				sendEmail();
    				return true;
    			}
    		});
    		browserButtonMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
				@Override
				public boolean onMenuItemClick(MenuItem aMenuItem) {
					startSelectedBrowser();
					return true;
				}
			});
    	return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem aMenuItem) {
    	boolean res;
        switch (aMenuItem.getItemId())
        {
        	// This is the Up button turned on in onCreate; here it simply closes the browser.
        	case android.R.id.home:
        		finish();
        		res = true;
        		break;
        	default:
        		res = super.onOptionsItemSelected(aMenuItem);
        }
        return res;
    }

    protected void sendEmail() {
    	// The recipient and CC arrays each hold one empty address, so the user fills them in
    	// inside the mail app.
    	String[] TO = {""};
    	String[] CC = {""};

    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
    	emailIntent.setData(Uri.parse("mailto:"));
    	// setType clears the data set on the line above, so the chooser matches apps by the
    	// text/plain type.
    	emailIntent.setType("text/plain");
    	emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
    	emailIntent.putExtra(Intent.EXTRA_CC, CC);
    	String subject = null;
        if (mLandingPageTitle.isEmpty())
        	subject = "Link recommendation";
        else 
        	subject = mLandingPageTitle;
    	// For example, with no page finished yet the subject is "Link recommendation" and the body
    	// is the original target URL.
    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    	emailIntent.putExtra(Intent.EXTRA_TEXT, mLandingPageUrl);

    	try {
    		// The chooser always asks the user to pick an app. If no activity can handle the
    		// intent, a toast is shown instead.
    		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    		Log.i("Finished sending email...", "");
    	}
    	catch (ActivityNotFoundException ex) {
    		Toast.makeText(LigAdBrowser.this, "Email client was not been installed.", Toast.LENGTH_SHORT).show();
    		Log.d(TAG,ex.getMessage());
    	}
	}
    
    protected void startSelectedBrowser() {
		Intent externalWebBrowser = new Intent(Intent.ACTION_VIEW);
		// Before any page finishes, mLandingPageUrl is the target URL from the intent.
		externalWebBrowser.setData(Uri.parse(mLandingPageUrl));
		startActivity(externalWebBrowser);
    }
    
    @Override
	public String toString() {
    	// The result runs like "LigAdBrowser{ TAG=LigAdBrowser{ mLandingPageUrl=...", with a "{ "
    	// before each field and a single closing brace.
    	StringBuilder sb = new StringBuilder(10);
    	sb.append(TAG);
    	sb.append("{ ").append("TAG=").append(TAG);
    	sb.append("{ ").append("mLandingPageUrl=").append(this.mLandingPageUrl);
    	sb.append("{ ").append("mLandingPageTitle=").append(this.mLandingPageTitle);
    	sb.append("{ ").append("EMAIL_ID=").append(EMAIL_ID);
    	sb.append("{ ").append("BROWSER_ID=").append(BROWSER_ID);
    	sb.append('}');
		return sb.toString();
	}
}
