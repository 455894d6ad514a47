package com.synotro.amateurvoetbalapp.api.net;

import android.os.AsyncTask;
import android.util.Log;

import com.synotro.amateurvoetbalapp.api.Http;
import com.synotro.amateurvoetbalapp.api.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Match lists, attendance and cancellations; each result is passed to the callbacks.
 */
public class ApiMatch extends ApiRequest {

    private static final String TAG = "ApiMatch";

    String mBaseUrl;
    private static final String MATCH = "api/match/";
    private static final String API_CANCELED = "api/match/cancellation/";
    private static final String ATTEND_LOCATION = "attend/";

    private static final String MATCH_UID = "match_uid";
    private static final String PUBLIC_KEY = "public_key";
    private static final String USER_UID = "user_uid";
    private static final String DRIVES = "drives";
    private static final String INJURED = "injured";
    private static final String ATTENDS = "attends";
    private String[] mUids;

    public ApiMatch(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * Get the matches from the API for specific teams; the result is passed to the callbacks
     *
     * @param publicKey public API key of the club
     * @param uids      uids of the teams to get matches for
     */
    public void getMatchesForUids(final String publicKey, final int dayOffset, final String... uids) {

        // Joins the uids with commas and no trailing comma, e.g. "a","b","c" gives "a,b,c"; no
        // uids gives an empty segment.
        String wantedUids = "";

        for (int i = 0; i < uids.length; i++) {
            wantedUids += uids[i];
            if (i != (uids.length - 1)) {
                wantedUids += ",";
            }
        }

        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                // Path order is key, then uids, then offset, which is why params[2] comes before
                // params[1]: base + "api/match/" + key + "/a,b/0".
                String baseLocationUrl = mBaseUrl + MATCH + params[0] + "/" + params[2] + "/" + params[1];

                Response response = Http.get(baseLocationUrl);

                Log.d(TAG, baseLocationUrl);

                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                done(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicKey, String.valueOf(dayOffset), wantedUids);
    }

    /**
     * Get the matches from the API for the whole club; the result is passed to the callbacks
     *
     * @param publicKey public API key of the club
     */
    public void getMatchesForClub(final String publicKey, final int dayOffset) {

        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                Log.d("T", mBaseUrl + MATCH + params[0] + "/" + params[1]);
                // Club-wide variant with no uid segment: base + "api/match/" + key + "/" + offset.
                Response response = Http.get(mBaseUrl + MATCH + params[0] + "/" + params[1]);

                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                done(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicKey, String.valueOf(dayOffset));
    }

    /**
     * Let user attend to a match or not
     *
     * @param publicKey     public API key of the club
     * @param userUid       user_uid of the user
     * @param matchUid      uid of the match to attend to
     * @param drives        boolean will car be driven
     * @param injured       boolean is injured
     * @param attends       boolean will user attend
     */
    public void attendToMatch(final String publicKey, final String userUid, final String matchUid, final boolean drives, final boolean injured, final boolean attends) {

        // Booleans are sent as "1" or "0" strings for the form fields.
        String isDrives;
        if (drives) {
            isDrives = "1";
        } else {
            isDrives = "0";
        }
        String isInjured;
        if (injured) {
            isInjured = "1";
        } else {
            isInjured = "0";
        }
        String isAttends;
        if (attends) {
            isAttends = "1";
        } else {
            isAttends = "0";
        }

        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                // Remains null if the post throws, and that null is passed to the callbacks.
                Response response = null;
                String baseLocationUrl = mBaseUrl + MATCH + ATTEND_LOCATION;
                List<NameValuePair> map = new ArrayList<NameValuePair>();
                map.add(new BasicNameValuePair(PUBLIC_KEY, params[0]));
                map.add(new BasicNameValuePair(USER_UID, params[1]));
                map.add(new BasicNameValuePair(MATCH_UID, params[2]));
                map.add(new BasicNameValuePair(DRIVES, params[3]));
                map.add(new BasicNameValuePair(INJURED, params[4]));
                map.add(new BasicNameValuePair(ATTENDS, params[5]));

                try {
                    response = Http.post(baseLocationUrl, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                done(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicKey, userUid, matchUid, isDrives, isInjured, isAttends);
    }

    /**
     * Get the cancelled matches for the club; the result is passed to the callbacks
     *
     * @param publicKey public API key of the club
     * @param dayOffset offset appended to the request path
     */
    public void getCanceledMatches(final String publicKey, final int dayOffset) {
        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                // Cancellations use their own path, "api/match/cancellation/" + key + "/" +
                // offset.
                Response response = Http.get(mBaseUrl + API_CANCELED + params[0] + "/" + params[1]);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                done(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicKey, String.valueOf(dayOffset));
    }

    public void done(Response response) {
        super.notifyCallbacks(response);
    }
}
