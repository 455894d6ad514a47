package com.synotro.amateurvoetbalapp.api.net;

import android.os.AsyncTask;

import com.synotro.amateurvoetbalapp.api.Http;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Wraps the api/appuser endpoints. create and update keep the user in mUser; the worker thread
 * sends the user passed to its own task.
 */
public class ApiUser extends ApiRequest {

	private static final String API_USER_FOLLOWED_TEAM = "followedteams/";
	private static final String API_USER = "api/appuser/";
	private String mBaseUrl;
	private User mUser;
	
	public ApiUser(String url) {
		this.mBaseUrl = url;
	}
	
	/**
	 * Always returns null; the server Response arrives only through done().
	 */
	public Response create(User object) {

		// The task sends its own argument, so a later create or update call before this task runs
		// does not change the user it sends.
		mUser = object;
		
	    AsyncTask<User, Void, Response> task = new AsyncTask<User, Void, Response>() {
	        @Override
	        protected Response doInBackground(User... user) {
	        	
	        	Response httpResponse = null;
	    		List<NameValuePair> data = new ArrayList<NameValuePair>();
	    		
	    		// Optional name and Facebook fields are sent only when non-null; email and token
	    		// are always sent.
	    		if (user[0].getFirstName() != null) { data.add(new BasicNameValuePair("firstname", user[0].getFirstName())); }
	    		if (user[0].getLastName() != null) { data.add(new BasicNameValuePair("lastname", user[0].getLastName())); }
	    		if (user[0].getNickName() != null) { data.add(new BasicNameValuePair("nickname", user[0].getNickName())); }
	    		if (user[0].getFacebookId() != null) { data.add(new BasicNameValuePair("facebook_id", user[0].getFacebookId())); }
	    		data.add(new BasicNameValuePair("email_address", user[0].getEmailAddress()));
	    		data.add(new BasicNameValuePair("token", user[0].getToken()));
	    		
	    		final String url = mBaseUrl + API_USER;
				try {
					httpResponse = Http.post(url, data);
				} catch (IOException e1) {
					e1.printStackTrace();
					// A connection failure gives code 0 and empty data, as in Http.get and Http.put.
					httpResponse = new Response();
					httpResponse.setData("");
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		
	    		// Null when the post threw anything else; callbacks then get null.
	    		return httpResponse;
	        }

	        @Override
	        protected void onPostExecute(Response httpResponse) {
	        	 super.onPostExecute(httpResponse);
	        	 done(httpResponse);
	        }
	    };
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, object);
		// The request runs asynchronously, so there is no result to return here.
		return null;
	}

	public Response update(User user) {
		mUser = user;
		
	    AsyncTask<User, Void, Response> task = new AsyncTask<User, Void, Response>() {
	        @Override
	        protected Response doInBackground(User... u) {

	        	List<NameValuePair> data = new ArrayList<NameValuePair>();
	        	if (u[0].getFirstName() != null) { data.add(new BasicNameValuePair("firstname", u[0].getFirstName())); }
	    		if (u[0].getLastName() != null) { data.add(new BasicNameValuePair("lastname", u[0].getLastName())); }
	    		if (u[0].getNickName() != null) { data.add(new BasicNameValuePair("nickname", u[0].getNickName())); }
	    		if (u[0].getFacebookId() != null) { data.add(new BasicNameValuePair("facebook_id", u[0].getFacebookId())); }
	    		data.add(new BasicNameValuePair("email_address", u[0].getEmailAddress()));
	    		data.add(new BasicNameValuePair("token", u[0].getToken()));
	    		
	    		final String url = mBaseUrl + API_USER;
	            // Unlike create, exceptions from Http.put are not caught here.
	            return Http.put(url, data);
	        }

	        @Override
	        protected void onPostExecute(Response httpResponse) {
	        	 super.onPostExecute(httpResponse);
	        	 done(httpResponse);
	        }
	    };
	      
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
	    // Always null; the Response is delivered via done().
	    return null;
	}

	public Response delete(User object) {
		return null;
	}

	/** 
	 * Receives an user based on the uid and the token
	 * This code will be ran async, and finally will be dispatched in the done() method. The done method will
	 * also dispatch it to the proper callback functions.
	 */
	public void get(String user_uid, String token_uid) {
		
	    AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
	        @Override
	        protected Response doInBackground(String... params) {
	            // Builds api/appuser/{user_uid}/{token_uid}.
	            return Http.get(mBaseUrl + API_USER + params[0] + "/" + params[1]);
	        }

	        @Override
	        protected void onPostExecute(Response result) {
	        	super.onPostExecute(result);
	        	done(result);
	        }
	    };
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user_uid, token_uid);

	}
	
	/** 
	 * GET http://hostname/api/appuser/followedteams/{public_key}/{user_uid}
	 * Receives the teams followed by the user.
	 * This code will be ran async, and finally will be dispatched in the done() method. The done method will
	 * also dispatch it to the proper callback functions.
	 */
	public void getFollowedTeams(String public_key, String user_uid) {
		
	    AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
	        @Override
	        protected Response doInBackground(String... params) {
	        	
	            // Builds api/appuser/followedteams/{public_key}/{user_uid}.
	            return Http.get(mBaseUrl + API_USER + API_USER_FOLLOWED_TEAM + params[0] + "/" + params[1]);
	        }

	        @Override
	        protected void onPostExecute(Response result) {
	        	super.onPostExecute(result);
	        	done(result);
	        }
	    };
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, public_key, user_uid);

	}
	
	/** 
	 * Posts the teams the user follows; brackets and spaces are stripped from team_uids.
	 * @param public_key
	 * @param user_uid
	 * @param team_uids
	 * 
	 */
	public void followTeams(String public_key, String user_uid, String team_uids) {
		
	    AsyncTask<String, Void, Response> task = new AsyncTask<String, Void, Response>() {
	        @Override
	        protected Response doInBackground(String... params) {
	        	List<NameValuePair> data = new ArrayList<NameValuePair>();
	        	data.add(new BasicNameValuePair("public_key", params[0]));
				data.add(new BasicNameValuePair("user_uid", params[1]));
				// Spaces are removed on the worker thread, so "[1, 2]" becomes "1,2" after the
				// bracket stripping below.
				data.add(new BasicNameValuePair("team_uids", params[2].replace(" ", "")));
				Response response = null;
				
				try {
					response = Http.post(mBaseUrl + API_USER + API_USER_FOLLOWED_TEAM, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
	        }

	        @Override
	        protected void onPostExecute(Response result) {
	        	super.onPostExecute(result);
	        	done(result);
	        }
	    };
	    
	    // Brackets are stripped before the task starts; team_uids must not be null or replace
	    // throws on the calling thread.
	    String t = team_uids;
	    t = t.replace("[", "");
	    t = t.replace("]", "");
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, public_key, user_uid, t);
	}


	@Override
	public void done(Response response) {
		super.notifyCallbacks(response);
	}



}
