package com.synotro.amateurvoetbalapp.api;

import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.parse.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronous HTTP calls for the api/net classes (call them off the main thread). Each answer
 * body is read as the API envelope into a Response; a body that is not a JSON object gives a
 * Response with the HTTP status as code and empty data.
 */
public final class Http {

    private Http() {
    }

    /**
     * On a connection failure the Response has code 0 and empty data.
     */
    public static Response get(String url) {
        try {
            return request("GET", url, null);
        } catch (IOException e) {
            e.printStackTrace();
            return failure(0);
        }
    }

    public static Response post(String url, List<NameValuePair> params) throws IOException {
        return request("POST", url, new UrlEncodedFormEntity(params, "UTF-8"));
    }

    /**
     * On a connection failure the Response has code 0 and empty data.
     */
    public static Response put(String url, List<NameValuePair> params) {
        try {
            return request("PUT", url, new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return failure(0);
        }
    }

    public static Response postMultiPart(String url, MultipartEntityBuilder builder) throws IOException {
        return request("POST", url, builder.build());
    }

    private static Response request(String method, String url, HttpEntity body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body.getContentType().getValue());
                OutputStream out = connection.getOutputStream();
                body.writeTo(out);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return failure(status);
            }
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String text = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            try {
                return new ResponseParser().getItem(new JSONObject(text));
            } catch (JSONException e) {
                return failure(status);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Response failure(int code) {
        Response response = new Response();
        response.setCode(code);
        response.setData("");
        return response;
    }
}
