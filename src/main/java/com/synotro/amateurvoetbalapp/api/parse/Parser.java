/*
 * Contract for building typed models from one JSON object or from a whole array.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Parser<T> {
    ArrayList<T> getItems(JSONArray jsonArray);

    T getItem(JSONObject jsonObject);
}
