/*
 * Registers this Android device with the backend and links a device identifier to a user, posting
 * form fields built from a Device object on a background AsyncTask. create and ownership both pass
 * the resulting Response to done, which forwards it to the callbacks registered through
 * ApiRequest. When Http.post throws, that Response is null. The return values of create, delete
 * and get carry no data; results arrive only through the callbacks.
 */
package com.synotro.amateurvoetbalapp.api.net;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.synotro.amateurvoetbalapp.api.Http;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ApiDevice extends ApiRequest {

    private static final String API_DEVICE = "api/device/";
    private static final String API_DEVICE_OWNERSHIP = "ownership/";

    private static final String TOKEN = "token";
    private static final String TEAM_UID = "team_uid";
    private static final String UNIQUE_IDENTIFIER = "unique_identifier";
    private static final String PUSH_ENABLED = "push_enabled";
    private static final String USER_UID = "user_uid";
    private static final String TYPE = "type";

    /**
     * Sent as the type field of every registration, as the string 1.
     */
    private static final int TYPE_ANDROID = 1;

    private SharedPreferences mSettings;
    /**
     * Endpoint paths are concatenated directly onto this URL, so it must end with a slash.
     */
    private String apiUrl;

    public ApiDevice(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     *  Register a device with a team and push notification setting; the result is passed to the callbacks
     *
     * @param object            Device object to add to the Club
     * @return always null
     */
    public Response create(final Device object) {
        new AsyncTask<Device, Void, Response>() {
            @Override
            protected Response doInBackground(Device... params) {
                List<NameValuePair> map = new ArrayList<NameValuePair>();
                map.add(new BasicNameValuePair(UNIQUE_IDENTIFIER, params[0].getUniqueIdentifier()));
                map.add(new BasicNameValuePair(TOKEN, params[0].getToken()));
                // Booleans travel as text; a device with push enabled posts push_enabled=1,
                // otherwise push_enabled=0.
                if (params[0].isPushEnabled()) {
                    map.add(new BasicNameValuePair(PUSH_ENABLED, "1"));
                } else {
                    map.add(new BasicNameValuePair(PUSH_ENABLED, "0"));
                }
                map.add(new BasicNameValuePair(TEAM_UID, params[0].getTeamUid()));
                map.add(new BasicNameValuePair(USER_UID, params[0].getUserUid()));
                map.add(new BasicNameValuePair(TYPE, String.valueOf(TYPE_ANDROID)));

                // Stays null if Http.post throws, and that null still reaches done, so every
                // callback must accept a null response.
                Response response = null;
                try {
                    response = Http.post(apiUrl + API_DEVICE, map);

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
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, object);
        // The task has only been started at this point; the server's answer arrives later through
        // the callbacks.
        return null;
    }

    /**
     * Posts only the unique identifier and user uid to api/device/ownership/; the token, team uid
     * and push flag are not sent.
     */
    public void ownership(final Device device) {
        new AsyncTask<Device, Void, Response>() {
            @Override
            protected Response doInBackground(Device... params) {
                List<NameValuePair> map = new ArrayList<NameValuePair>();
                map.add(new BasicNameValuePair(UNIQUE_IDENTIFIER, params[0].getUniqueIdentifier()));
                map.add(new BasicNameValuePair(USER_UID, params[0].getUserUid()));
                Response response = null;
                try {
                    response = Http.post(apiUrl + API_DEVICE + API_DEVICE_OWNERSHIP, map);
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
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device);
    }

    /**
     * Removing a device is not implemented
     *
     * @param object           Device object to remove
     * @return always null
     */
    public Response delete(final Device object) {
        return null;
    }

    /**
     * Fetching a device is not implemented
     *
     * @param uid   uid of the device
     * @param token Token of the device
     * @return always null
     */
    public JSONObject get(final String uid, final String token) {
        return null;
    }

    /**
     * Runs on the main thread after each task completes.
     */
    public void done(Response response) {
        super.notifyCallbacks(response);
    }
}
