/*
 * Builds a list of Result models from a JSON array, one getItem call per element, and holds a date
 * string passed in at construction.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import com.synotro.amateurvoetbalapp.api.model.Result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultParser implements Parser<Result> {

    private static final String TEAMS = "teams";
    private static final String RESULT = "result";
    private static final String TEAM_UID = "team_uid";

    private String date;

    public ResultParser(String date) {
        this.date = date;
    }

    /**
     * The array must be non-null; the list has as many entries as the array has elements, in array
     * order.
     */
    @Override
    public ArrayList<Result> getItems(JSONArray jsonArray) {
        final ArrayList<Result> results = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            results.add(getItem(jsonArray.optJSONObject(i)));
        }
        return results;
    }

    @Override
    public Result getItem(JSONObject jsonObject) {
        return null;
    }
}
