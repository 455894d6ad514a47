/*
 * Sends GET requests on the client inherited from BaseDAO to the configured base URL plus a public
 * key, and answers through ResponseHandler callbacks. The constructor sets both inherited fields:
 * mContext for the URLs, and mSettings for the preferences file that NavigationDrawerFragment
 * reads. That lets getClub persist the settings before reporting them. getBanners reports the data
 * array without storing it.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the club settings, which it stores for all screens, and the banner sets.
 */
public class ClubDAO extends BaseDAO {

    public ClubDAO(Context context) {
        mContext = context;
        // The file name must match the one the drawer opens, and so must the key getClub writes.
        mSettings = context.getSharedPreferences( "com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE );
    }

    /**
     * Stores the club object ("data") under the club settings key and reports it; every failure
     * reports null, so the splash screen always goes on.
     */
    public void getClub(String publicKey, final ResponseHandler<ClubSettings> handler) {

        // The public key is appended as the last path segment.
        String url = mContext.getString( R.string.base_url ) + "api/club/" + publicKey;

        mClient.get( mContext, url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // optJSONObject gives null when data is missing or is not an object. Nothing is
                // then written, so the previously stored settings remain.
                JSONObject data = response.optJSONObject( "data" );
                if ( data != null ) {
                    // commit writes before the handler runs, so a screen opened from the callback
                    // reads the new settings.
                    mSettings.edit()
                            .putString( "com.synotro.amateurvoetballapp.club.settings", data.toString() )
                            .commit();
                }
                handler.responseReceived( ClubSettings.fromJSON( data ) );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // JsonHttpResponseHandler calls this overload when the error body parses as JSON,
                // and the String overload otherwise. Both report, so the caller gets an answer
                // either way.
                handler.responseReceived( null );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( null );
            }
        });
    }

    /**
     * Reports the banner sets ("data" array), or null on failure.
     */
    public void getBanners(String publicKey, final ResponseHandler<JSONArray> handler) {

        // Like ApiBanner, the banner call skips "app_dev.php/".
        String url = mContext.getString( R.string.base_url ).replace( "app_dev.php/", "" )
                + "api/banner/" + publicKey;

        mClient.get( mContext, url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optJSONArray gives null when data is missing or is not an array, so a successful
                // request can also report null.
                handler.responseReceived( response.optJSONArray( "data" ) );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.responseReceived( null );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( null );
            }
        });
    }
}
