package com.synotro.amateurvoetbalapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

/**
 * Downloads one image synchronously; meant for worker threads such as the push service.
 */
public class BitmapFetcher {

    private static final String TAG = "BitmapFetcher";

    public interface Callback {
        void done(Bitmap bitmap);
    }

    /**
     * Calls done exactly once: with the image, or with null for an empty or "null" url or a
     * failed download.
     */
    public void DownloadBitmap(String url, Callback callback) {
        Bitmap bitmap = null;
        if (!StringUtils.isEmpty(url) && !url.equals("null")) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                InputStream in = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e(TAG, "Could not download " + url, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        callback.done(bitmap);
    }
}
