/*
 * Builds a Banner from the entry of a JSON object whose key matches a given screen name.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import com.synotro.amateurvoetbalapp.api.model.Banner;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser {

    private static final String IMAGE_CONTENT = "image_content";
    private static final String LINK = "link";

    /**
     * Gives null when the object is null, when no key equals screen, or when that entry is not a
     * JSON object; in that last case getJSONObject throws before any Banner exists, and the
     * exception is only printed.
     */
    public Banner getItem(JSONObject jsonObject, String screen) {
        Banner banner = null;
        if (jsonObject != null) {
            Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.equals(screen)) {
                    try {
                        JSONObject o = jsonObject.getJSONObject(key);
                        banner = new Banner();
                        banner.setImageContent(o.optString(IMAGE_CONTENT));
                        banner.setLink(o.optString(LINK));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
            return banner;
    }
}
