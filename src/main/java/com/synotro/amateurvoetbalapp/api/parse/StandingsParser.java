/*
 * Turns league table rows from JSON into Standing models, one per team, each carrying its
 * position, match counts, goals and points.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import com.synotro.amateurvoetbalapp.api.model.Standing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandingsParser implements Parser<Standing> {

    private static final String WINS = "wins";
    private static final String LOSSES = "losses";
    private static final String POINTS = "points";
    private static final String PLAYED = "played";
    private static final String STANDING = "standing";
    private static final String GOALS_AGAINST = "goals_against";
    private static final String DRAWS = "draws";
    private static final String GOALS_BY_PENALTY = "goals_by_penalty";
    private static final String GOAL_DIFFERENCE = "goal_difference";
    private static final String GOALS_FOR = "goals_for";
    private static final String TEAM = "team";

    /**
     * The array must be non-null. The list keeps the array's order and length; a non-object
     * element becomes a null entry through optJSONObject and the null check in getItem.
     */
    @Override
    public ArrayList<Standing> getItems(JSONArray jsonArray) {
        final ArrayList<Standing> standings = new ArrayList<Standing>();
        for (int i = 0; i < jsonArray.length(); i++) {
            standings.add(getItem(jsonArray.optJSONObject(i)));
        }
        return standings;
    }

    /**
     * Null input gives null. Every numeric field goes through optInt, so a missing key reads as 0
     * and a numeric string is coerced. For example, "points":"7" gives 7, and a row with no
     * "draws" key gives 0 draws. team is read as a string and is empty when absent.
     */
    @Override
    public Standing getItem(JSONObject jsonObject) {
        Standing standing;
        if (jsonObject == null) {
            standing = null;
        } else {
                standing = new Standing();
                standing.setPlayed(jsonObject.optInt(PLAYED));
                standing.setStanding(jsonObject.optInt(STANDING));
                standing.setWins(jsonObject.optInt(WINS));
                standing.setGoalDifference(jsonObject.optInt(GOAL_DIFFERENCE));
                standing.setLosses(jsonObject.optInt(LOSSES));
                standing.setGoalsFor(jsonObject.optInt(GOALS_FOR));
                standing.setPoints(jsonObject.optInt(POINTS));
                standing.setGoalsAgainst(jsonObject.optInt(GOALS_AGAINST));
                standing.setGoalsByPenalty(jsonObject.optInt(GOALS_BY_PENALTY));
                standing.setDraws(jsonObject.optInt(DRAWS));
                standing.setTeam(jsonObject.optString(TEAM));
        }
        return standing;
    }
}
