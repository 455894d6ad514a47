/*
 * Builds each request URL from the base_url string resource plus a path of key and uids, and sends
 * it through mClient, inherited from BaseDAO. It then turns the JSON reply's "data" member into
 * models with the matching parser. Every method returns at once, and the answer arrives later
 * through the given ResponseHandler. Each call builds its own JsonHttpResponseHandler, whose three
 * overrides cover a JSON object reply and the two failure forms. Only followTeam posts, and only
 * it reports a status code with its result.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Standing;
import com.synotro.amateurvoetbalapp.api.model.Supporter;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.parse.StandingsParser;
import com.synotro.amateurvoetbalapp.api.parse.SupporterParser;
import com.synotro.amateurvoetbalapp.api.parse.TeamParser;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads teams, followed teams, players and standings, and sets the device's own team. Lists are
 * never null: a failure gives an empty list.
 */
public class TeamDAO extends BaseDAO {

    /**
     * mContext is inherited from BaseDAO and serves twice: it reads the base URL resource and is
     * passed as the context of each request, so it must be set before any call.
     */
    public TeamDAO(Context context) {
        mContext = context;
    }

    public void getTeams(String publicKey, final ResponseHandler<ArrayList<Team>> handler) {
        // The base_url resource must supply the trailing slash, since the path starts without one:
        // a base of h/ and key k give h/api/team/k.
        getTeamList( mContext.getString( R.string.base_url ) + "api/team/" + publicKey, handler );
    }

    /**
     * Uses the same list handling as getTeams; only the path differs, with the user uid after the
     * key.
     */
    public void getFollowedTeams(String publicKey, String userUid, final ResponseHandler<ArrayList<Team>> handler) {
        getTeamList( mContext.getString( R.string.base_url )
                + "api/appuser/followedteams/" + publicKey + "/" + userUid, handler );
    }

    private void getTeamList(String url, final ResponseHandler<ArrayList<Team>> handler) {

        // The request runs asynchronously and the callbacks below deliver the list, so nothing is
        // available to the caller when this method returns.
        mClient.get( mContext, url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optJSONArray gives null when data is missing or is not an array, and that null
                // goes to TeamParser as it is; getStandings checks for it first.
                handler.responseReceived( new TeamParser().getItems( response.optJSONArray( "data" ) ) );
            }

            // loopj calls this form when the error body parses as a JSON object and the next form
            // when it comes as plain text; both answer with an empty list so the caller always
            // hears back.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.responseReceived( new ArrayList<Team>() );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( new ArrayList<Team>() );
            }
        });
    }

    /**
     * Failure gives an empty Team, so the caller shows the default banner.
     */
    public void getTeam(String publicKey, String teamUid, final ResponseHandler<Team> handler) {

        // Uses the same base and key layout as getTeams, with the team uid as a further path
        // segment.
        String url = mContext.getString( R.string.base_url ) + "api/team/" + publicKey + "/" + teamUid;

        mClient.get( mContext, url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A missing or non-object data member reaches TeamParser.getItem as null.
                handler.responseReceived( new TeamParser().getItem( response.optJSONObject( "data" ) ) );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Both failure forms answer with a new, unfilled Team, never null.
                handler.responseReceived( new Team() );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( new Team() );
            }
        });
    }

    /**
     * Makes the team the own team of the device; reports the team with 200, or null with the
     * HTTP status on failure.
     */
    public void followTeam(String teamUid, String uniqueIdentifier, final ResponseHandler<Team> handler) {

        // This path has no public key; the team and the device go as form fields instead of in the
        // URL.
        String url = mContext.getString( R.string.base_url ) + "api/team/follow/";

        RequestParams params = new RequestParams();
        params.put( "team_uid", teamUid );
        params.put( "unique_identifier", uniqueIdentifier );

        // The two params are sent as the POST body, not as a query string.
        mClient.post( mContext, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Success always reports HTTP_OK (200), not the status actually received, so a 201
                // reply is still passed on as 200.
                handler.responseReceived( new TeamParser().getItem( response.optJSONObject( "data" ) ), HttpURLConnection.HTTP_OK );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The real status goes out with a null team, for example (null, 404), so the
                // caller tells failure apart by the null or by the code.
                handler.responseReceived( null, statusCode );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( null, statusCode );
            }
        });
    }

    /**
     * The players of the team, with their attendance for the match, followed by its supporters.
     */
    public void getSupportersAndFollowersForTeam(String publicKey, String teamUid, String matchUid,
                                                 final ResponseHandler<ArrayList<Supporter>> handler) {

        String url = mContext.getString( R.string.base_url )
                + "api/team/supporters/" + publicKey + "/" + teamUid + "/" + matchUid;

        mClient.get( mContext, url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                ArrayList<Supporter> supporters = new ArrayList<Supporter>();
                JSONObject data = response.optJSONObject( "data" );
                // Without a data object the list stays empty instead of failing.
                if ( data != null ) {
                    SupporterParser parser = new SupporterParser();
                    // Players are added before supporters, and one parser serves both arrays: 11
                    // players and 3 supporters give 14 entries, the first 11 of them players.
                    supporters.addAll( parser.getItems( data.optJSONArray( "players" ) ) );
                    supporters.addAll( parser.getItems( data.optJSONArray( "supporters" ) ) );
                }
                handler.responseReceived( supporters );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.responseReceived( new ArrayList<Supporter>() );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( new ArrayList<Supporter>() );
            }
        });
    }

    public void getStandings(String publicKey, String teamUid, final ResponseHandler<ArrayList<Standing>> handler) {

        String url = mContext.getString( R.string.base_url ) + "api/standings/" + publicKey + "/" + teamUid;

        mClient.get( mContext, url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                JSONArray data = response.optJSONArray( "data" );
                // A missing data array is checked here and gives an empty list without calling the
                // parser.
                handler.responseReceived( data == null ? new ArrayList<Standing>() : new StandingsParser().getItems( data ) );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Failures give an empty list, the same as a reply with no data, so the caller
                // can't tell them apart.
                handler.responseReceived( new ArrayList<Standing>() );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( new ArrayList<Standing>() );
            }
        });
    }
}
