/*
 * Issues club requests against a base URL. Club settings, news feeds and any Facebook endpoint
 * each fetch a Response on a background AsyncTask and hand it to done, which forwards it to every
 * callback registered through ApiRequest. Twitter results take a separate path: getTwitterNews
 * builds a twitter4j client, collects statuses and delivers the list only to the single
 * OnTweetsDownloadedFinish listener, never to the callbacks. All Response-producing calls funnel
 * into the same callbacks and run on the thread pool, so results of concurrent calls can arrive in
 * any order, and nothing in this class ties a result to the call that made it.
 */
package com.synotro.amateurvoetbalapp.api.net;

import android.os.AsyncTask;

import com.synotro.amateurvoetbalapp.api.Http;
import com.synotro.amateurvoetbalapp.api.model.Response;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class ApiClub  extends ApiRequest {

    private static final String API_CLUB = "api/club/";
    private static final String API_NEWS = "news/";

    private OnTweetsDownloadedFinish mOnTweetsDownloadedFinish;

    /**
     * Path segments are appended directly to this prefix, so it must end with a slash for the
     * request URLs to be well formed.
     */
    private String mBaseUrl;

    public ApiClub(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    /**
     * Leaves mBaseUrl null; getFacebookPageNews and getTwitterNews are the only request methods
     * that build their request without it.
     */
    public ApiClub() {

    }


    /**
     * Get all settings for a club; the result is passed to the callbacks
     *
     * @param publicApiKey  public API key of the club to find the settings for
     */
    public void getClubSettings(final String publicApiKey) {
        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                // For example, public key abc gives mBaseUrl + api/club/abc.
                String baseCallUrl = mBaseUrl + API_CLUB + params[0];
                Response response = Http.get(baseCallUrl);

                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                done(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicApiKey);
    }

    /**
     * This will call the API to let the API get the latest news for the club
     *
     * @param publicKey     public API key of the club
     * @param feedNumber    feed id to find the news feed
     */
    public void getNews(final String publicKey, final int feedNumber) {
        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                // Both values come from the varargs in the order they are passed below; public key
                // abc with feed 3 gives mBaseUrl + api/club/news/abc/3.
                String baseCallUrl = mBaseUrl + API_CLUB + API_NEWS + params[0] + "/" + params[1];
                Response response = Http.get(baseCallUrl);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                done(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicKey, String.valueOf(feedNumber));
    }

    /**
     * Same request as the two-argument getNews with the feed item appended as a third segment;
     * abc, 3 and 7 give api/club/news/abc/3/7.
     */
    public void getNews(final String publicKey, final int feedNumber, final int feedItem) {
        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                String baseCallUrl = mBaseUrl + API_CLUB + API_NEWS + params[0] + "/" + params[1] + "/" + params[2];
                Response response = Http.get(baseCallUrl);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                done(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicKey, String.valueOf(feedNumber), String.valueOf(feedItem));
    }

    /**
     * This will get the latest facebook feeds from the facebook page
     *
     * @param endpoint     endpoint to get the information from
     */
    public void getFacebookPageNews(final String endpoint) {
        new AsyncTask<String, Void, Response>() {

            @Override
            protected Response doInBackground(String... params) {
                // The endpoint is used as the complete URL, with no base URL or path prepended.
                Response response = Http.get(params[0]);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                done(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, endpoint);
    }

    public void getTwitterNews(final String userName, final String hashTag) {
        new AsyncTask<String, Void, List<twitter4j.Status>>() {

            @Override
            protected List<twitter4j.Status> doInBackground(String... params) {
                ConfigurationBuilder cb = new ConfigurationBuilder();
                // The first four task parameters are read as consumer key, consumer secret, access
                // token secret and access token, so the argument order in the executeOnExecutor
                // call must match these indices.
                cb.setDebugEnabled(true).setOAuthConsumerKey(params[0]).setOAuthConsumerSecret(params[1])
                        .setOAuthAccessTokenSecret(params[2]).setOAuthAccessToken(params[3]);
                TwitterFactory tf = new TwitterFactory(cb.build());
                Twitter twitter = tf.getInstance();

                List<twitter4j.Status> tweets = new ArrayList<twitter4j.Status>();
                // Nothing is added to tweets until both the timeline call and the search have
                // returned, so a TwitterException from either one yields an empty list, never a
                // partial one.
                try {
                    List<twitter4j.Status> timeline = twitter.getUserTimeline(params[4]);
                    Query query = new Query(params[5]);
                    QueryResult queryResult = twitter.search(query);
                    List<twitter4j.Status> hashtagTweets = queryResult.getTweets();
                    // Timeline statuses come first and hashtag results follow, with no
                    // de-duplication, so a status found by both calls appears twice.
                    tweets.addAll(timeline);
                    tweets.addAll(hashtagTweets);

                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return tweets;
            }

            @Override
            protected void onPostExecute(List<twitter4j.Status> response) {
                super.onPostExecute(response);
                // The listener is read when the task completes, so it may be set after
                // getTwitterNews is called; with no listener the list is dropped.
                if (mOnTweetsDownloadedFinish != null) {
                    mOnTweetsDownloadedFinish.onFinish(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET", "YOUR_TWITTER_ACCESS_TOKEN_SECRET", "YOUR_TWITTER_ACCESS_TOKEN", userName, hashTag);
    }

    public void setOnTweetsDownloadedFinish(OnTweetsDownloadedFinish onTweetsDownloadedFinish) {
        mOnTweetsDownloadedFinish = onTweetsDownloadedFinish;
    }

    /**
     * Called on the main thread from each task's onPostExecute.
     */
    public void done(Response response) {
        super.notifyCallbacks(response);
    }

    public interface OnTweetsDownloadedFinish {
        void onFinish(List<twitter4j.Status> response);
    }
}
