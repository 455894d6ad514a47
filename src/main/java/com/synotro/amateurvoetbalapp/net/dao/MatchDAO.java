/*
 * Fetches matches for a day offset, optionally restricted to teams, and cancelled matches for a
 * day offset, turning the server's JSON into a list of Match objects for the handler. A JSON
 * object response is read as a map from each key to an array of matches, and each match is built
 * together with its key. An array response and every failure both yield an empty list, while an
 * empty public key yields null, so callers can tell a local refusal from a server outcome. The
 * handler is never given a status code by this class.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchDAO extends BaseDAO {

    /**
     * mSettings is left unset, since nothing in this class stores results.
     */
    public MatchDAO(Context context) {
        mContext = context;
    }

    /**
     * Returns the matches for the given day offset, without a team filter.
     *
     * @param publicKey
     * @param dayOffset day offset appended to the request
     * @param handler
     */
    public void getMatches(String publicKey, int dayOffset, ResponseHandler<ArrayList<Match>> handler) {
        getMatches(publicKey, null, dayOffset, handler);
    }

    /**
     * Get Matches by public key + Team UID
     *
     * If teamUIDs is empty, no team filter is added to the request.
     *
     * @param publicKey
     * @param teamUIDs Team UID's appended to the request
     * @param dayOffset day offset appended to the request
     * @param handler
     */
    public void getMatches(String publicKey, String teamUIDs, int dayOffset,
                           final ResponseHandler<ArrayList<Match>> handler ) {

        // Without a handler or a context the call is dropped silently.
        if ( handler == null || mContext == null )
            return;

        if ( StringUtils.isEmpty(publicKey)) {
            // An empty public key reports null, unlike failures, which report an empty list.
            handler.responseReceived( null );
            return;
        }

        String requested = mContext.getResources().getString( R.string.base_url )
                + "api/match/"
                + publicKey
                + "/";
        // Example: with no teams the path is "api/match/{publicKey}/2"; with teams "x" it is
        // "api/match/{publicKey}/x/2".
        if ( StringUtils.isEmpty( teamUIDs ) ) {
            requested += dayOffset;
        } else {
            requested += teamUIDs + "/" + dayOffset;
        }

        mClient.get( mContext, requested, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);

                ArrayList<Match> matches = new ArrayList<Match>();

                // Example: {"a":[m1,m2],"b":[m3]} yields three matches, with m1 and m2 built with
                // key "a" and m3 with key "b".
                Iterator i = object.keys();
                String key;

                while (i.hasNext()) {
                    // Any exception inside one key, including one from Match.fromJSON, skips only
                    // the rest of that key's array; matches already added from it stay, and the
                    // remaining keys are still read.
                    try {
                        key = i.next().toString();

                        JSONArray data = object.getJSONArray( key );

                        for (int x = 0; x < data.length(); x++) {
                            Match match = Match.fromJSON( data.getJSONObject(x), key );
                            matches.add( match );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                handler.responseReceived( matches );
            }

            // An array body is not parsed and is reported as an empty list.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                handler.responseReceived( new ArrayList<Match>() );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.responseReceived( new ArrayList<Match>() );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( new ArrayList<Match>() );
            }
        });
    }

    /**
     * Uses the same parsing as getMatches but under "api/match/cancellation/" with no team filter;
     * for example, offset -1 gives ".../cancellation/{publicKey}/-1".
     */
    public void getCancelledMatches(String publicKey, int dayOffset,
                                    final ResponseHandler<ArrayList<Match>> handler ) {

        if ( handler == null || mContext == null )
            return;

        if ( StringUtils.isEmpty(publicKey)) {
            handler.responseReceived( null );
            return;
        }

        String requested = mContext.getResources().getString( R.string.base_url )
                + "api/match/cancellation/"
                + publicKey
                + "/"
                + dayOffset;

        mClient.get( mContext, requested, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                handler.responseReceived( new ArrayList<Match>() );
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);

                ArrayList<Match> matches = new ArrayList<Match>();

                Iterator<?> i = object.keys();
                String key;

                while (i.hasNext()) {
                    // Only JSONException is caught here, unlike getMatches; a bad entry loses the
                    // rest of its key's array, while earlier items and later keys are kept.
                    try {
                        key = i.next().toString();

                        JSONArray data = object.getJSONArray( key );

                        for (int x = 0; x < data.length(); x++) {
                            Match match = Match.fromJSON( data.getJSONObject(x), key );
                            matches.add( match );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                handler.responseReceived( matches );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, error, errorResponse);
                handler.responseReceived( new ArrayList<Match>() );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( new ArrayList<Match>() );
            }
        });
    }
}
