/*
 * Fetches match results for all teams or for given teams, and written reports for one team,
 * turning the JSON replies into Result and News lists for the handler. The Team-based overloads
 * check the Team and delegate to string-based ones, which build the URL and hold the callbacks.
 * Results use a key-to-array layout with each Result built from its key, while reports arrive as a
 * plain JSON array. Failures report an empty list with the server's status code, and an empty
 * public key reports null with -1.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.News;
import com.synotro.amateurvoetbalapp.api.model.Result;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultDAO extends BaseDAO {

    public ResultDAO(Context context) {
        mContext = context;
    }

    /**
     * Passing "" means no team path segment is added, so all results are requested.
     */
    public void getResults(String publicKey, ResponseHandler<ArrayList<Result>> handler) {
        getResults( publicKey, "", handler );
    }

    public void getResults( String publicKey, Team team,
                            ResponseHandler<ArrayList<Result>> handler ) {

        // A missing team or uid yields an empty list without any request, whereas the string
        // overload treats an empty teamUIDs as no filter and fetches all results.
        if ( team == null || StringUtils.isEmpty( team.getUid() ) ) {
            handler.responseReceived( new ArrayList<Result>() );
            return;
        }

        getResults( publicKey, team.getUid(), handler );
    }

    public void getResults( String publicKey, String teamUIDs,
                            final ResponseHandler<ArrayList<Result>> handler ) {

        if ( handler == null || mContext == null )
            return;

        // The -1 status form is used here, unlike MatchDAO, which reports null on its own.
        if ( StringUtils.isEmpty(publicKey)) {
            handler.responseReceived( null, -1 );
            return;
        }

        String requested = mContext.getResources().getString( R.string.base_url )
                + "api/result/"
                + publicKey;
        // With no teams the path is "api/result/{publicKey}"; otherwise "/{teamUIDs}" is appended.
        if ( !StringUtils.isEmpty( teamUIDs ) )
            requested += "/" + teamUIDs;

        mClient.get( mContext, requested, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                ArrayList<Result> results = new ArrayList<Result>();

                // Each key's array becomes Results built with that key; a JSONException skips the
                // rest of that key while keeping the items already added.
                Iterator<?> i = response.keys();
                String key;

                while (i.hasNext()) {
                    try {
                        key = i.next().toString();

                        JSONArray data = response.getJSONArray( key );

                        for (int x = 0; x < data.length(); x++) {
                            Result result = Result.fromJSON( data.getJSONObject(x), key );
                            results.add( result );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                handler.responseReceived( results );
            }

            // An array body is not parsed and is reported as an empty list with no status code,
            // unlike the failure callbacks.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                handler.responseReceived( new ArrayList<Result>() );
            }

            // Failures pass the status code along with the empty list, so an empty list by itself
            // does not show whether the request failed.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.responseReceived( new ArrayList<Result>(), statusCode );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( new ArrayList<Result>(), statusCode );
            }
        });
    }

    /**
     * Validates the Team as well as the key, so a missing team gives null with -1 rather than the
     * empty list that getResults(team) gives.
     */
    public void getWrittenReports(String publicKey, Team team, final ResponseHandler<ArrayList<News>> handler) {

        if ( mContext == null || handler == null )
            return;

        if ( StringUtils.isEmpty(publicKey ) || team == null || StringUtils.isEmpty( team.getUid() ) ) {
            handler.responseReceived( null, -1 );
            return;
        }

        getWrittenReports( publicKey, team.getUid(), handler );
    }

    /**
     * Example: key "k" and team uid "u1" request base_url + "api/result/reports/k/u1".
     */
    public void getWrittenReports( String publicKey, String teamUID,
                                   final ResponseHandler<ArrayList<News>> handler ) {

        if ( mContext == null || handler == null )
            return;

        if ( StringUtils.isEmpty(publicKey) || StringUtils.isEmpty( teamUID ) ) {
            handler.responseReceived( null, -1 );
            return;
        }

        String url = mContext.getString( R.string.base_url )
                + "api/result/reports/"
                + publicKey
                + "/"
                + teamUID;

        mClient.get( mContext, url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                ArrayList<News> news = new ArrayList<News>();

                for ( int i = 0 ; i < response.length() ; i++ ) {

                    // optJSONObject returns null for an item that is not an object, and that null
                    // is handed to News.fromJSON as it is.
                    News article = News.fromJSON( response.optJSONObject( i ) );
                    news.add( article );
                }

                handler.responseReceived( news, HttpURLConnection.HTTP_OK );
            }

            // An object body is reported as an empty list without a status code.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                handler.responseReceived( new ArrayList<News>() );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.responseReceived( new ArrayList<News>(), statusCode );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( new ArrayList<News>(), statusCode );
            }
        });
    }
}
