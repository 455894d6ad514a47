package com.synotro.amateurvoetbalapp.api.net;

import android.os.AsyncTask;

import com.synotro.amateurvoetbalapp.api.Http;
import com.synotro.amateurvoetbalapp.api.model.Response;

/**
 * Base for banner requests; every finished request is handed to done, which forwards it to the
 * registered callbacks.
 */
public class ApiBanner extends ApiRequest{

    private static final String API_BANNER = "api/banner/";

    private String mBaseUrl;

    public ApiBanner(String baseUrl){
        // Only this class strips "app_dev.php/" from the base URL, so banners are requested
        // without that path segment.
        String url = baseUrl.replace("app_dev.php/", "");
        this.mBaseUrl = url;
    }

    /**
     * Get all banners for a team or club; the result is passed to the callbacks
     *
     * @param publicKey    public API key for the club
     */
    public void getAllBanners(final String publicKey) {
        new AsyncTask<String, Void, Response>() {
            @Override
            protected Response doInBackground(String... params) {
                // The public key is the last path segment, e.g. base + "api/banner/" + key.
                String baseCallUrl = mBaseUrl + API_BANNER + params[0];
                Response response = Http.get(baseCallUrl);
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                done(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicKey);
    }

    /**
     * Single banner lookup; currently does nothing
     *
     * @param publicKey        public API key for the club
     * @param uid       uid of the team to get the banner for
     */
    public void getBannerForId(final String publicKey, final String uid) {
    }

    public void done(Response response) {
        super.notifyCallbacks(response);
    }
}
