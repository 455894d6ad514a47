/*
 * Maps JSON team objects onto Team models, copying each of the eight keys into its matching
 * setter, with banner_image stored as the banner URL.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import com.synotro.amateurvoetbalapp.api.model.Team;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamParser implements Parser<Team> {

    private static final String UID = "uid";
    private static final String BANNER_CLICK_URL = "banner_click_url";
    private static final String KIND = "kind";
    private static final String CATEGORY = "category";
    private static final String TEAM_PHOTO = "team_photo";
    private static final String EXTERNAL_TEAM_ID = "external_team_id";
    private static final String NAME = "name";
    private static final String BANNER_IMAGE = "banner_image";

    /**
     * Null or empty input gives an empty list, never null; otherwise there is one entry per
     * element in array order, with null where an element is not a JSON object.
     */
    @Override
    public ArrayList<Team> getItems(JSONArray jsonArray) {
        final ArrayList<Team> teams = new ArrayList<Team>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                teams.add(getItem(jsonArray.optJSONObject(i)));
            }
        }
        return teams;
    }

    /**
     * Null input gives null. Every field is read with optString, so a missing key becomes an empty
     * string and a number, such as an external_team_id of 42, becomes "42".
     */
    @Override
    public Team getItem(JSONObject jsonObject) {
        Team team;
        if (jsonObject == null) {
            team = null;
        } else {
            team = new Team();
            team.setCategory(jsonObject.optString(CATEGORY));
            team.setKind(jsonObject.optString(KIND));
            team.setBannerUrl(jsonObject.optString(BANNER_IMAGE));
            team.setBannerClickUrl(jsonObject.optString(BANNER_CLICK_URL));
            team.setUid(jsonObject.optString(UID));
            team.setExternalTeamId(jsonObject.optString(EXTERNAL_TEAM_ID));
            team.setName(jsonObject.optString(NAME));
            team.setTeamPhoto(jsonObject.optString(TEAM_PHOTO));
        }
        return team;
    }
}
