/*
 * Refreshes a session with the server: refreshSession sends the old session's token and a version
 * field as a PUT to api/session/ on a pool thread, then done hands the response to the callbacks
 * registered through ApiRequest.
 */
package com.synotro.amateurvoetbalapp.api.net;

import android.os.AsyncTask;

import com.synotro.amateurvoetbalapp.api.Http;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.model.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiSession extends ApiRequest {
	
	private static final String API_SESSION = "api/session/";
	private String url;
	
	public ApiSession(String url) {
		this.url = url;
	}
	

	public void refreshSession(Session oldSession) {
	    AsyncTask<Session, Void, Response> task = new AsyncTask<Session, Void, Response>() {
	        @Override
	        protected Response doInBackground(Session... oldSession) {
	        	List<NameValuePair> data = new ArrayList<NameValuePair>();
	        	// Only the first element is read; refreshSession always passes exactly one
	        	// session.
	        	data.add(new BasicNameValuePair("token", oldSession[0].getToken()));
				data.add(new BasicNameValuePair("version", "107"));
	        	return Http.put(url + API_SESSION, data);
	        }

	        @Override
	        protected void onPostExecute(Response result) {
	        	super.onPostExecute(result);
	        	// AsyncTask runs onPostExecute on the main thread, so callbacks are notified
	        	// there.
	        	done(result);
	        }
	    };
	    // The thread pool executor lets this request run alongside other tasks instead of queuing
	    // behind them.
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oldSession);
	}

	@Override
	public void done(Response response) {
		super.notifyCallbacks(response);
	}
}
