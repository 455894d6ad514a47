package com.synotro.amateurvoetbalapp.api.net;

import android.os.AsyncTask;
import android.util.Log;

import com.synotro.amateurvoetbalapp.api.Http;
import com.synotro.amateurvoetbalapp.api.model.Response;

/**
 * Wraps the api/result endpoints; each call runs Http on a worker thread and hands the Response to
 * registered callbacks through done().
 */
public class ApiResult extends ApiRequest {

	/**
	 * Base URL is used as given, so it must end with a slash for the relative paths below to join
	 * correctly.
	 */
	private String mBaseUrl;
	private static final String API_RESULT = "api/result/";
	private static final String TAG = "ApiResult";
	private static final String API_RESULT_REPORT = "reports/";
	
	public ApiResult(String url) {
		this.mBaseUrl = url;
	}
	
	/**
	 * Executes a GET and returns the results, async!
	 * @param publicAppKey
	 * The callback will be executed in the done method.
	 */
	public void getResultsForClub(String publicAppKey) {
		Log.i(TAG, "Getting result for club");
	    // Uses THREAD_POOL_EXECUTOR so requests from different calls can run in parallel instead
	    // of queuing on the serial executor.
	    AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
	        @Override
	        protected Response doInBackground(String... params) {
	            return Http.get(mBaseUrl + API_RESULT + params[0]);
	        }

	        @Override
	        protected void onPostExecute(Response result) {
	        	 super.onPostExecute(result);
	        	 // onPostExecute runs on the UI thread, so callbacks are notified there.
	        	 done(result);
	        }
	    };
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicAppKey);
	}
	
	/**
	 * Executes a GET for a team and returns the results, async!
	 * @param publicAppKey
	 * @param team_uid
	 * The callback will be executed in the done method.
	 */
	public void getResultForTeam(String publicAppKey, String team_uid) {
		Log.i(TAG, "Getting result for team");
	    AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
	        @Override
	        protected Response doInBackground(String... params) {
	            // Builds api/result/{publicAppKey}/{team_uid}; values are appended without URL
	            // encoding.
	            return Http.get(mBaseUrl + API_RESULT + params[0] + "/" + params[1]);
	        }

	        @Override
	        protected void onPostExecute(Response result) {
	        	 super.onPostExecute(result);
	        	 done(result);
	        }
	    };
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicAppKey, team_uid);
	}
	
	/**
	 * Executes a GET for the reports of a team and returns the results, async!
	 * @param publicAppKey
	 * @param team_uid
	 * The callback will be executed in the done method.
	 */
	public void getReportsForTeam(String publicAppKey, String team_uid) {
		Log.i(TAG, "Getting reports for team.");
	    AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
	        @Override
	        protected Response doInBackground(String... params) {
	            // Reports path nests under api/result, giving
	            // api/result/reports/{publicAppKey}/{team_uid}.
	            return Http.get(mBaseUrl + API_RESULT + API_RESULT_REPORT + params[0] + "/" + params[1]);
	        }

	        @Override
	        protected void onPostExecute(Response result) {
	        	 super.onPostExecute(result);
	        	 done(result);
	        }
	    };
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicAppKey, team_uid);
	}

	@Override
	public void done(Response response) {
		// Every result, including a null Response, is forwarded to the callbacks unchanged.
		super.notifyCallbacks(response);
	}

}
