/*
 * Both methods GET a JSON object, build a model from each element of its data array through that
 * model's fromJSON, and report the list to the handler. Both failure overloads report a new empty
 * list, so a caller can iterate the result without a null check. The Facebook method differs only
 * in its URL, built from the facebook_feed_url string and a page name.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.FacebookNews;
import com.synotro.amateurvoetbalapp.api.model.News;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the club's news feeds and its Facebook page posts; failures give an empty list.
 */
public class NewsDAO extends BaseDAO {

    /**
     * Only mContext is set; nothing is written to preferences.
     */
    public NewsDAO(Context context) {
        mContext = context;
    }

    /**
     * The newest items of a news feed.
     *
     * @param feedNumber id of the feed, 0 for all feeds of the club
     * @param count      maximum number of items
     */
    public void getNews(String publicKey, int feedNumber, int count,
                        final ResponseHandler<ArrayList<News>> handler) {

        // Path segments follow the order key, feed, count: feed 3 with count 20 ends in /3/20.
        String url = mContext.getString( R.string.base_url )
                + "api/club/news/" + publicKey + "/" + feedNumber + "/" + count;

        mClient.get( mContext, url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                ArrayList<News> news = new ArrayList<News>();
                JSONArray data = response.optJSONArray( "data" );
                // The null check in the loop condition turns a missing or non-array data into an
                // empty list instead of an exception.
                for ( int i = 0 ; data != null && i < data.length() ; i++ ) {
                    news.add( News.fromJSON( data.optJSONObject( i ) ) );
                }
                // Items keep the order the server sent them in.
                handler.responseReceived( news );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Each failure reports a new list, so the receiver owns what it gets.
                handler.responseReceived( new ArrayList<News>() );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( new ArrayList<News>() );
            }
        });
    }

    public void getFacebookNews(String facebookPageName,
                                final ResponseHandler<ArrayList<FacebookNews>> handler) {

        // The page name is appended with no separator added, so the configured URL must end where
        // the name starts.
        String url = mContext.getString( R.string.facebook_feed_url ) + facebookPageName;

        mClient.get( mContext, url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                ArrayList<FacebookNews> posts = new ArrayList<FacebookNews>();
                JSONArray data = response.optJSONArray( "data" );
                for ( int i = 0 ; data != null && i < data.length() ; i++ ) {
                    // Parsed the same way as getNews, with FacebookNews.fromJSON for each element.
                    posts.add( FacebookNews.fromJSON( data.optJSONObject( i ) ) );
                }
                handler.responseReceived( posts );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Like getNews, a failure of either kind reports an empty list rather than null.
                handler.responseReceived( new ArrayList<FacebookNews>() );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.responseReceived( new ArrayList<FacebookNews>() );
            }
        });
    }
}
