/*
 * Renews a session by sending its token and a fixed version value to the server with PUT, then
 * saves the returned session data to the shared preferences. The handler receives the parsed
 * Session with HTTP_OK on success, or null with the server's status on failure. It receives null
 * with -1 when there is no session or when the reply has no "data" object.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class SessionDAO extends BaseDAO {

	public SessionDAO( Context context ) {
		mContext = context;
        mSettings = context.getSharedPreferences( "com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE );
	}

    public void refreshSession(Session session, final ResponseHandler<Session> handler) {

        if ( mContext == null || handler == null )
            return;

        if ( session == null ) {
            handler.responseReceived( null, -1 );
            return;
        }

        String url = mContext.getString( R.string.base_url ) + "api/session/";

        RequestParams params = new RequestParams();

        params.put( "token", session.getToken() );
        params.put( "version", "107" );

        mClient.put( mContext, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A success reply without a "data" object is treated as a failure with -1, and
                // nothing is stored.
                JSONObject data = response.optJSONObject( "data" );

                if ( data == null ) {
                    handler.responseReceived(null, -1);
                    return;
                }

                Gson gson = new Gson();
                Session session = gson.fromJson( data.toString(), Session.class );

                // The raw "data" JSON is stored rather than the parsed Session, so fields that
                // Session does not map are kept as well; commit() finishes the write before the
                // handler is called.
                mSettings.edit()
                        .putString( "com.synotro.amateurvoetbalapp.session", data.toString() )
                        .commit();

                handler.responseReceived( session, HttpURLConnection.HTTP_OK );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.responseReceived(null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived(null, statusCode);
            }
        });
    }
}
