package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Shared base class that holds the context, the preferences and one HTTP client shared by every
 * DAO.
 */
public class BaseDAO {

    /**
     * Static and built by the first DAO, so every DAO uses the same client.
     */
    protected static AsyncHttpClient mClient;
    protected Context mContext;
    protected SharedPreferences mSettings;

    protected BaseDAO() {
        if ( mClient != null )
            return;
        // The client listens on ports 80 for HTTP and 443 for HTTPS.
        mClient = new AsyncHttpClient( 80, 443 );
        // Up to 3 retries with a 30000 ms (30 s) timeout.
        mClient.setMaxRetriesAndTimeout(3, 30000);
    }

    public void cancelRequest() {
        // Cancels the requests the DAOs sent with this context, interrupting any that are running.
        // Because the client is shared, this also cancels requests from another DAO that uses the
        // same context.
        mClient.cancelRequests( mContext, true );
    }
}
