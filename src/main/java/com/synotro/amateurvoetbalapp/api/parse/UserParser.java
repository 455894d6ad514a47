/*
 * Declares the Parser for User models, taking either a JSON array or a single JSON object as
 * input.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import com.synotro.amateurvoetbalapp.api.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserParser implements Parser<User> {
    @Override
    public ArrayList<User> getItems(JSONArray jsonArray) {
        return null;
    }

    @Override
    public User getItem(JSONObject jsonObject) {
        return null;
    }
}
