/*
 * Turns the API's response envelope into a Response, logging the raw object first.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import android.util.Log;

import com.synotro.amateurvoetbalapp.api.model.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser implements Parser<Response> {

    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    private static final String DATA = "data";
    private static final String ERROR = "errors";

    @Override
    public ArrayList<Response> getItems(JSONArray jsonArray) {
        return null;
    }

    /**
     * jsonObject must be non-null. data is kept as a string, so a nested object becomes its JSON
     * text.
     */
    @Override
    public Response getItem(JSONObject jsonObject) {
        Log.i("RESPONSE PARSER", "Response object: " + jsonObject);
        Response response = new Response();
        // Skips errors that read as the text null, which is how optString renders an explicit JSON
        // null on Android; a missing key gives an empty string, and that is still set.
        if (!jsonObject.optString(ERROR).equals("null")) {
            response.setErrors(jsonObject.optString(ERROR));
        }
        response.setMessage(jsonObject.optString(MESSAGE));
        response.setCode(jsonObject.optInt(CODE));
        response.setData(jsonObject.optString(DATA));
        return response;
    }
}
