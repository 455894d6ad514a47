/*
 * Sends the app user's account requests to the server and reports each outcome through a
 * ResponseHandler with a status. That status is HTTP_OK (200) on success, the server's status code
 * on failure, or -1 when a check fails before any request is sent. Creation and the followed-teams
 * save use POST, updates use PUT, and the two lookups share one private GET path chosen by a flag.
 * Requests go through the client shared via BaseDAO and complete asynchronously, so their results
 * arrive only in the callbacks, while check failures are reported before the method returns. Only
 * a successful lookup writes to the shared preferences, where it stores the fetched user as JSON.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AppUserDAO extends BaseDAO {

    /**
     * BaseDAO's constructor runs first and builds the shared HTTP client if no DAO has done so
     * yet.
     */
    public AppUserDAO(Context context) {
        mContext = context;
        // The preferences file name and private mode must match SessionDAO, because both read
        // and write the same stored values.
        mSettings = context.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
    }

    public void createAppUser(String publicKey, User user, final ResponseHandler<User> handler) {

        // With no context or no handler the call does nothing, since there is no way to build the
        // URL and no one to report to.
        if ( mContext == null || handler == null )
            return;

        // The public key is checked but never sent; a null user reports -1 without touching the
        // network.
        if ( StringUtils.isEmpty(publicKey) || user == null ) {
            handler.responseReceived( null, -1 );
            return;
        }

        // The path is appended directly to the base_url resource, so that value is expected to end
        // with a slash.
        String url = mContext.getString( R.string.base_url ) + "api/appuser/";

        RequestParams params = new RequestParams();

        // Fields are put exactly as the User returns them, without the empty-string defaults that
        // updateAppUser applies.
        params.put("token", user.getToken());
        params.put("firstname", user.getFirstName() );
        params.put("lastname", user.getLastName() );
        params.put("nickname", user.getNickName() );
        params.put("facebook_id", user.getFacebookId() );
        params.put("profile_picture_url", user.getProfilePictureUrl() );
        params.put("email_address", user.getEmailAddress() );

        mClient.post( mContext, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The created user is read from the response's "data" object, not from the top
                // level as in getAppUser, and HTTP_OK is reported whatever success code the server
                // actually sent.
                User user = new Gson().fromJson( response.optJSONObject("data").toString(), User.class );
                handler.responseReceived( user, HttpURLConnection.HTTP_OK );
            }

            // The two failure overloads cover an error body parsed as JSON and one received as
            // plain text; both pass on the server's status code with a null user.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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

    public void getAppUserByFacebookID(String publicKey, final User user, final ResponseHandler<User> handler) {

        // A missing Facebook id reports -1, as the request is never sent.
        if ( user == null || StringUtils.isEmpty( user.getFacebookId() ) ) {
            if ( handler != null )
                handler.responseReceived( null, -1 );
            return;
        }

        // Passing true makes getAppUser put the Facebook id rather than the email address into the
        // URL; a successful lookup is also saved to preferences there.
        getAppUser(publicKey, user, handler, true);
    }

    public void getAppUserByEmailAddress( String publicKey, final User user, final ResponseHandler<User> handler ) {

        // A missing email address reports -1, just like the Facebook lookup.
        if ( user == null || StringUtils.isEmpty( user.getEmailAddress() ) ) {
            if ( handler != null )
                handler.responseReceived( null, -1 );
            return;
        }

        getAppUser( publicKey, user, handler, false );
    }

    /**
     * Shared body of both lookups: the flag picks which identifier fills the URL, and the public
     * key is only checked, never sent.
     */
    private void getAppUser( String publicKey, final User user, final ResponseHandler<User> handler,
                             boolean useFacebookID ) {

        if ( mContext == null || handler == null )
            return;

        // The public-key check is repeated here because the public wrappers only validate the user
        // and the chosen identifier.
        if ( StringUtils.isEmpty(publicKey) || user == null ) {
            handler.responseReceived( null, -1 );
            return;
        }

        // Example: with useFacebookID true, Facebook id "42" and token "t1", the URL is base_url +
        // "api/appuser/42/t1".
        String url = mContext.getString( R.string.base_url )
                + "api/appuser/"
                + ( useFacebookID ? user.getFacebookId() : user.getEmailAddress() )
                + "/"
                + user.getToken();

        mClient.get( mContext, url, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Gson gson = new Gson();
                // Here the whole response is the user, not a "data" member as in createAppUser.
                User user = gson.fromJson( response.toString(), User.class );

                // The user is re-serialized from the parsed object, so only fields that User maps
                // are stored; commit() writes synchronously, so the saved user is already in
                // preferences when the handler runs.
                mSettings.edit()
                        .putString( "com.synotro.amateurvoetbalapp.user", new Gson().toJson(user, User.class) )
                        .commit();

                handler.responseReceived( user, HttpURLConnection.HTTP_OK );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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

    /**
     * Updates the user identified by its uid and token, sending every profile field.
     */
    public void updateAppUser( String publicKey, final User user, final ResponseHandler<User> handler ) {

        if ( mContext == null || handler == null )
            return;

        if ( StringUtils.isEmpty(publicKey) || user == null ) {
            handler.responseReceived( null, -1 );
            return;
        }

        String url = mContext.getString( R.string.base_url ) + "api/appuser/";

        RequestParams params = new RequestParams();

        params.put("token", user.getToken());
        params.put("user_uid", user.getUid());
        // Null or empty values are sent as "" so that each key is always present in the request.
        params.put("firstname", StringUtils.isEmpty( user.getFirstName() ) ? "" : user.getFirstName() );
        params.put("lastname", StringUtils.isEmpty( user.getLastName() ) ? "" : user.getLastName() );
        params.put("nickname", StringUtils.isEmpty( user.getNickName() ) ? "" : user.getNickName() );
        params.put("facebook_id", StringUtils.isEmpty( user.getFacebookId() ) ? "" : user.getFacebookId() );
        params.put("profile_picture_url", StringUtils.isEmpty( user.getProfilePictureUrl() ) ? "" : user.getProfilePictureUrl() );
        params.put("email_address", StringUtils.isEmpty( user.getEmailAddress() ) ? "" : user.getEmailAddress() );

        mClient.put( mContext, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The response body is ignored: the handler receives the same User object that was
                // sent, once the server answers with success.
                handler.responseReceived( user, HttpURLConnection.HTTP_OK );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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

    /**
     * teamUids is sent as one string in whatever form the caller built it, and it is not validated
     * here.
     */
    public void saveFollowedTeams(String publicKey, String teamUids, final User user, final ResponseHandler<User> handler) {

        if ( mContext == null || handler == null )
            return;

        if ( StringUtils.isEmpty(publicKey) || user == null ) {
            handler.responseReceived(null, -1);
            return;
        }

        // Unlike the other calls here, the public key is sent as "public_key".
        String url = mContext.getString( R.string.base_url ) + "api/appuser/followedteams/";
        RequestParams params = new RequestParams();
        params.put("user_uid", user.getUid() );
        params.put( "team_uids", teamUids );
        params.put("public_key", publicKey );

        mClient.post( mContext, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // As in updateAppUser, success reports the given user unchanged rather than
                // anything from the response.
                handler.responseReceived( user, HttpURLConnection.HTTP_OK );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.responseReceived( null, statusCode );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( null, statusCode );
            }
        });
    }
}
