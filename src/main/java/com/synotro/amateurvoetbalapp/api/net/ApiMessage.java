/*
 * Reads and posts match messages under api/message/ on background AsyncTasks. Two GET overloads
 * fetch the messages of a match or one message within it. Three POST variants send plain text, an
 * image as multipart data, or a stat entry as form fields. Every result goes to done and from
 * there to every callback registered through ApiRequest, and a POST that throws yields null. The
 * three POSTs share one endpoint and differ only in the fields they send, such as type and
 * message.
 */
package com.synotro.amateurvoetbalapp.api.net;

import android.os.AsyncTask;
import android.util.Log;

import com.synotro.amateurvoetbalapp.api.Http;
import com.synotro.amateurvoetbalapp.api.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;

public class ApiMessage extends ApiRequest {
    private static final String API_MESSAGE = "api/message/";

    /**
     * Request paths are appended directly, so this prefix must end with a slash.
     */
    private String mBaseUrl;

    /**
     * The bytes of the last media post; each background task sends the bytes passed to its own
     * call.
     */
    private byte[] mMedia;

    public ApiMessage(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void getMessages(final String publicKey, final String matchUid) {
        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                // Public key abc and match m1 give mBaseUrl + api/message/abc/m1.
                String baseCallUrl = mBaseUrl + API_MESSAGE + params[0] + "/" + params[1];
                Response response = Http.get(baseCallUrl);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                done(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicKey, matchUid);
    }


    public void getMessages(final String publicKey, final String matchUid, final String messageUid) {
        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                // Adds the message uid as a third path segment, for example api/message/abc/m1/x9.
                String baseCallUrl = mBaseUrl + API_MESSAGE + params[0] + "/" + params[1] + "/" + params[2];
                Response response = Http.get(baseCallUrl);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                done(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicKey, matchUid, messageUid);
    }

    public void postMessage(final String publicKey, final String matchUid, final String userUid, final String message) {
        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                // All three POST variants use this bare endpoint and carry the key and uids in the
                // body, not in the path.
                String baseCallUrl = mBaseUrl + API_MESSAGE;
                List<NameValuePair> map = new ArrayList<NameValuePair>();
                map.add(new BasicNameValuePair("public_key", params[0]));
                map.add(new BasicNameValuePair("match_uid", params[1]));
                map.add(new BasicNameValuePair("user_uid", params[2]));
                map.add(new BasicNameValuePair("message", params[3]));
                // Text posts send an empty type; only postMessageWithStat sends a caller-chosen
                // type.
                map.add(new BasicNameValuePair("type", ""));

                Log.d("", "" + params[2]);

                Response response = null;
                try {
                    response = Http.post(baseCallUrl, map);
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
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicKey, matchUid, userUid, message);
    }

    public void postMessageWithMedia(final String publicKey, final String matchUid, final String userUid, final byte[] media) {

        mMedia = media;

        // Only the three text values are passed as task parameters; the image bytes reach the task
        // through the captured media parameter.
        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                String baseCallUrl = mBaseUrl + API_MESSAGE;
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addTextBody("public_key", params[0]);
                builder.addTextBody("match_uid", params[1]);
                builder.addTextBody("user_uid", params[2]);
                builder.addTextBody("type", "");
                // The part's file name is the array's default Object.toString text plus .jpg, so
                // it depends on the array instance rather than on the image content.
                builder.addPart("media", new ByteArrayBody(media, media.toString() + ".jpg"));
                // Image posts send message as the fixed text 0 instead of user text.
                builder.addTextBody("message", "0");

                Response response = null;
                try {
                    // Sent through Http.postMultiPart, since the builder produces a multipart body
                    // rather than the name-value form used by the other posts.
                    response = Http.postMultiPart(baseCallUrl, builder);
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
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicKey, matchUid, userUid);
    }

    public void postMessageWithStat(final String publicKey, final String matchUid, final String userUid, final String teamName, final String playerName, final String type) {
        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                String baseCallUrl = mBaseUrl + API_MESSAGE;
                List<NameValuePair> map = new ArrayList<NameValuePair>();
                // executeOnExecutor passes teamName before userUid, matching params[2] as
                // team_name and params[3] as user_uid; reordering one list without the other would
                // swap these fields.
                map.add(new BasicNameValuePair("public_key", params[0]));
                map.add(new BasicNameValuePair("match_uid", params[1]));
                map.add(new BasicNameValuePair("team_name", params[2]));
                map.add(new BasicNameValuePair("user_uid", params[3]));
                map.add(new BasicNameValuePair("player_name", params[4]));
                map.add(new BasicNameValuePair("type", params[5]));

                Response response = null;
                try {
                    response = Http.post(baseCallUrl, map);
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
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicKey, matchUid, teamName, userUid, playerName, type);
    }


    /**
     * Receives the results of all five request methods on the main thread, so callbacks cannot
     * tell them apart by source.
     */
    public void done(Response response) {
        super.notifyCallbacks(response);
    }
}
