/*
 * Converts a JSON array of matches into Match models for one team, handing each element and the
 * team uid to Match.fromJSON, which does the field mapping.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import com.synotro.amateurvoetbalapp.api.model.Match;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchParser {


    private static final String UID = "uid";
    private static final String COMMENTS = "comments";
    private static final String TYPE = "type";
    private static final String OPPONENT_TEAM_NAME = "opponent_team_name";
    private static final String START_DATE = "start_date";
    private static final String DURATION = "duration";
    private static final String LOCATION = "location";
    private static final String PITCH = "pitch";
    private static final String TEAM_NAME = "team_name";
    private static final String CANCELLED = "cancelled";
    private static final String REFEREE_NAME = "referee_name";
    private static final String KNVB_MATCH_NUMBER = "knvb_match_number";
    private static final String ACCOMMODATION = "accommodation";
    private static final String HOME_TEAM_DRESSING_ROOM = "home_team_dressing_room";
    private static final String AWAY_TEAM_DRESSING_ROOM = "away_team_dressing_room";
    private static final String ASSEMBLE_DATE = "assemble_date";
    private static final String TEAM_LEAD_COMMENTS = "team_lead_comments";
    private static final String MIJN_CLUB_ID = "mijn_club_id";
    private static final String MESSAGE_INFO = "message_info";

    /**
     * The array must be non-null, since its length is read without a check. The result keeps one
     * entry per element in array order; an element that is not a JSON object reaches
     * Match.fromJSON as null through optJSONObject.
     */
    public ArrayList<Match> getItems(JSONArray jsonArray, String teamUid) {
        final ArrayList<Match> matches = new ArrayList<Match>();
        for (int i = 0; i < jsonArray.length(); i++) {
            matches.add(getItem(jsonArray.optJSONObject(i), teamUid));
        }
        return matches;
    }

    /**
     * Entry point for a single object; teamUid is passed through unchanged, so every match in one
     * getItems call is built with the same teamUid.
     */
    public Match getItem(JSONObject jsonObject, String teamUid) {
        return Match.fromJSON(jsonObject, teamUid);
       }
}
