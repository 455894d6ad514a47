package com.synotro.amateurvoetbalapp.api.net;

import android.os.AsyncTask;

import com.synotro.amateurvoetbalapp.api.Http;
import com.synotro.amateurvoetbalapp.api.model.Response;

/**
 * Fetches standings from api/standings/; the base URL must end with a slash.
 */
public class ApiStandings extends ApiRequest {
	
	private String mBaseUrl;
	private static final String STANDINGS = "api/standings/";

	public ApiStandings(String url) {
		this.mBaseUrl = url;
	}
	
	/**
	 * Executes a GET for a team and returns the results, async!
	 * @param publicAppKey
	 * @param team_uid
	 * The callback will be executed in the done method.
	 */
	public void getStandingsForTeam(String publicAppKey, String team_uid) {
	    AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
	        @Override
	        protected Response doInBackground(String... params) {
	            // Builds api/standings/{publicAppKey}/{team_uid}, with no encoding of either
	            // value.
	            return Http.get(mBaseUrl + STANDINGS + params[0] + "/" + params[1]);
	        }

	        @Override
	        protected void onPostExecute(Response result) {
	        	 super.onPostExecute(result);
	        	 done(result);
	        }
	    };
	    // Parameters are passed in the order the URL reads them: key first, then team.
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicAppKey, team_uid);
	}
	
	
	@Override
	public void done(Response response) {
		// Results reach callbacks on the UI thread via notifyCallbacks.
		super.notifyCallbacks(response);
	}

}
