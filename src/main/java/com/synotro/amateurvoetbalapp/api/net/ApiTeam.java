package com.synotro.amateurvoetbalapp.api.net;

import android.os.AsyncTask;

import com.synotro.amateurvoetbalapp.api.Http;
import com.synotro.amateurvoetbalapp.api.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Wraps the api/team endpoints; each method starts one AsyncTask and reports through done().
 */
public class ApiTeam extends ApiRequest {
	private String mBaseUrl;
	
	private static final String TEAM_UID = "team_uid";
	private static final String UNIQUE_IDENTIFIER = "unique_identifier";
	private static final String PREFIX_TEAM = "api/team/";
	private static final String SUPPORTERS = "supporters/";
	private static final String URL_FOLLOW = "follow/";
	private static final String URL_FOLLOWED_TEAMS = "followedteams/";
	
	public ApiTeam(String url) {
		this.mBaseUrl = url;
	}
	
	
	/**
	 * Executes a get to the server for the clubs.
	 * @param publicAppKey
	 * The api key.
	 * The callback will be executed in the done method.
	 */
	public void getTeams(String publicAppKey) {
		// Captured as final so the anonymous task can read it from the worker thread.
		final String url = mBaseUrl + PREFIX_TEAM;
	    AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
	        @Override
	        protected Response doInBackground(String... params) {
	            return Http.get(url + params[0]);
	        }

	        @Override
	        protected void onPostExecute(Response result) {
	        	 super.onPostExecute(result);
	        	 done(result);
	        }
	    };
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicAppKey);
	}
	
	/**
	 * Builds the endpoint api/team/followedteams/{user_uid} but does not request it;
	 * the done method is called with a null response.
	 * @param publicAppKey
	 * @param user_uid
	 */
	public void getFollowedTeams(String publicAppKey, String user_uid) {
		final String url = mBaseUrl + PREFIX_TEAM + URL_FOLLOWED_TEAMS;
	    AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
	        @Override
	        protected Response doInBackground(String... params) {
	            // The endpoint is built but no request is made, so callbacks always receive null
	            // from this method.
	            String endpoint = url + params[0];
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Response result) {
	        	 super.onPostExecute(result);
	        	 done(result);
	        }
	    };
	    // Only user_uid is passed to the task; publicAppKey is not part of the built path.
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user_uid);
	}
	
	/**
	 * follow a team: POST http://hostname/api/team/follow. : params: team_uid and unique_identifier of the device.
	 * @param team_uid
	 * @param unique_identifier
	 * The callback will be executed in the done method.
	 */
	public void follow(String team_uid, String unique_identifier) {
		final String url = mBaseUrl + PREFIX_TEAM + URL_FOLLOW;
	    AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
	        @Override
	        protected Response doInBackground(String... params) {
	        	List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair(TEAM_UID, params[0]));
				data.add(new BasicNameValuePair(UNIQUE_IDENTIFIER, params[1]));
				
				// Stays null when Http.post throws, so callbacks get null instead of the task
				// crashing.
				Response result = null;
				try {
					result =  Http.post(url, data);
				} catch (Exception e) {
					e.printStackTrace();		
				}
				
				return result;
	        }

	        @Override
	        protected void onPostExecute(Response result) {
	        	 super.onPostExecute(result);
	        	 done(result);
	        }
	    };
	    // Order must match the reads in doInBackground: params[0] is team_uid, params[1] is
	    // unique_identifier.
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, team_uid, unique_identifier);
	}
	
	/**
	 * Executes a GET and returns the results, async!
	 * @param publicAppKey
	 * @param team_uid
	 * The callback will be executed in the done method.
	 */
	public void getSupportersForTeam(String publicAppKey, String team_uid) {
		final String url = mBaseUrl + PREFIX_TEAM + SUPPORTERS;
	    AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
	        @Override
	        protected Response doInBackground(String... params) {
	            // Builds api/team/supporters/{publicAppKey}/{team_uid}.
	            return Http.get(url + params[0] + "/" + params[1]);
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
	 * Executes a GET and returns the results, async!
	 * @param publicAppKey
	 * @param team_uid
	 * @param match_uid
	 * The callback will be executed in the done method.
	 */
	public void getSupportersForTeamAndMatch(String publicAppKey, String team_uid, String match_uid) {
		final String url = mBaseUrl + PREFIX_TEAM + SUPPORTERS;
	    AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
	        @Override
	        protected Response doInBackground(String... params) {
	            // Adds the match as a third segment: api/team/supporters/{key}/{team}/{match}.
	            return Http.get(url + params[0] + "/" + params[1] + "/" + params[2]);
	        }

	        @Override
	        protected void onPostExecute(Response result) {
	        	 super.onPostExecute(result);
	        	 done(result);
	        }
	    };
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicAppKey, team_uid, match_uid);
	}
	
	
	/**
	 * Returns the team that belongs to this team UID and all of the information about it.
	 *  GET http://hostname/api/team/{public_key}/{team_uid}
	 * @param publicAppKey
	 * @param team_uid
	 * The callback will be executed in the done method.
	 */
	public void getTeam(String publicAppKey, String team_uid) {
		
		final String url = mBaseUrl + PREFIX_TEAM;
	    AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
	        @Override
	        protected Response doInBackground(String... params) {
	            // Same prefix as getTeams, with the team as a second segment:
	            // api/team/{key}/{team_uid}.
	            return Http.get(url + params[0] + "/" + params[1]);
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
		super.notifyCallbacks(response);
	}
}
