/*
 * Holds one match result (the teams text, the result text and a team uid) and builds it from JSON
 * in fromJSON.
 */
package com.synotro.amateurvoetbalapp.api.model;

import org.json.JSONObject;

/**
 * Represents the result of a match.
 * 
 */
public class Result {
	private String date;
	private String teams;
	private String result;
	private String teamUid;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTeams() {
		return teams;
	}
	public void setTeams(String teams) {
		this.teams = teams;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getTeamUid() {
		return teamUid;
	}
	public void setTeamUid(String teamUid) {
		this.teamUid = teamUid;
	}
	/**
	 * Tags for JSON parsing.
	 */
	private static final String RESULT = "result", TEAMS = "teams", TEAM_UID = "team_uid";
	
	
	/**
	 * Returns null for a null object. The date is not read from the JSON but taken from
	 * playingDate. The other three fields use optString, so missing keys become empty strings.
	 */
	public static Result fromJSON(JSONObject json, String playingDate) {
		if(json == null) return null;
		Result r = new Result();
		r.setDate(playingDate);
		r.setResult(json.optString(RESULT));
		r.setTeams(json.optString(TEAMS));
		r.setTeamUid(json.optString(TEAM_UID));
		return r;
	}
}
