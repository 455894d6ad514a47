/*
 * Base callback for responses: the one-argument form passes HTTP 200 as the status, and both forms
 * do nothing by default.
 */
package com.synotro.amateurvoetbalapp.net.interfaces;

import java.net.HttpURLConnection;

public abstract class ResponseHandler<T> {
    public void responseReceived(T response) {
        responseReceived(response, HttpURLConnection.HTTP_OK);
    }

    public void responseReceived(T response, int statusCode) {
    }
}
