/*
 * Sends one POST with the device's fields as form parameters, and turns the answer into a Session
 * through Gson, reporting a result code with it. Only mContext is set, since nothing is stored
 * here.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Registers this device; the server answers with a session.
 */
public class DeviceDAO extends BaseDAO {

    public DeviceDAO(Context context) {
        mContext = context;
    }

    /**
     * Reports the session with 200, -1 when the answer has no "data" object, or null with the
     * HTTP status on failure. The caller stores the session.
     */
    public void createDevice(Device device, final ResponseHandler<Session> handler) {

        // The trailing slash ends the path; the data goes in the form body, not the URL.
        String url = mContext.getString( R.string.base_url ) + "api/device/";

        // The same fields as ApiDevice.create; null values are left out.
        RequestParams params = new RequestParams();
        params.put( "unique_identifier", device.getUniqueIdentifier() );
        params.put( "token", device.getToken() );
        // The boolean is sent as the string "1" or "0".
        params.put( "push_enabled", device.isPushEnabled() ? "1" : "0" );
        params.put( "team_uid", device.getTeamUid() );
        params.put( "user_uid", device.getUserUid() );
        params.put( "type", "1" );

        // The request is asynchronous; the handler is called later from these callbacks.
        mClient.post( mContext, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                JSONObject data = response.optJSONObject( "data" );
                if ( data == null ) {
                    handler.responseReceived( null, -1 );
                    return;
                }
                // The data object is turned back into text and parsed by Gson, which fills Session
                // fields by name, so data.token becomes the token.
                handler.responseReceived( new Gson().fromJson( data.toString(), Session.class ), HttpURLConnection.HTTP_OK );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Failures pass the HTTP status, so a caller can tell them apart from the -1 of a
                // body without data.
                handler.responseReceived( null, statusCode );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // This overload runs when the error body is not JSON; the status is reported in
                // the same way.
                handler.responseReceived( null, statusCode );
            }
        });
    }
}
