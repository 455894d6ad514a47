/*
 * Holds one team's row in a standings table, with the team name and counts of games played, wins,
 * draws, losses, points and goals, and builds it from JSON in fromJSON. All numbers are stored as
 * received. Nothing here computes points or goal difference from the other counts.
 */
package com.synotro.amateurvoetbalapp.api.model;

import org.json.JSONObject;

/**
 * Represents the standing of a team.
 * 
 */
public class Standing {
	private int standing;
	private int goalsAgainst;
	private int goalsFor;
	private int played;
	private int draws;
	private int points;
	private int goalDifference;
	private int wins;
	private int losses;
	private int goalsByPenalty;
	private String team;

	
	
	public int getStanding() {
		return standing;
	}

	public void setStanding(int standing) {
		this.standing = standing;
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public int getPlayed() {
		return played;
	}

	public void setPlayed(int played) {
		this.played = played;
	}

	public int getWins() {
		return wins;
	}

	public void setWins(int wins) {
		this.wins = wins;
	}

	public int getDraws() {
		return draws;
	}

	public void setDraws(int draws) {
		this.draws = draws;
	}

	public int getLosses() {
		return losses;
	}

	public void setLosses(int losses) {
		this.losses = losses;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getGoalsFor() {
		return goalsFor;
	}

	public void setGoalsFor(int goalsFor) {
		this.goalsFor = goalsFor;
	}

	public int getGoalsAgainst() {
		return goalsAgainst;
	}

	public void setGoalsAgainst(int goalsAgainst) {
		this.goalsAgainst = goalsAgainst;
	}

	public int getGoalDifference() {
		return goalDifference;
	}

	public void setGoalDifference(int goalDifference) {
		this.goalDifference = goalDifference;
	}

	public int getGoalsByPenalty() {
		return goalsByPenalty;
	}

	/**
	 * Stores the argument in goalsByPenalty; the parameter name differs, but it sets the same
	 * field the getter reads.
	 */
	public void setGoalsByPenalty(int goalsOnPenalty) {
		this.goalsByPenalty = goalsOnPenalty;
	}

	/**
	 * Tags for JSON parsing.
	 */
	private static final String STANDING = "standing", TEAM = "team", 
								PLAYED = "played", WINS = "wins", DRAWS = "draws", LOSSES = "losses", POINTS="points", 
								GOALS_FOR="goals_for", GOALS_AGAINST="goals_against", GOAL_DIFFERENCE="goal_difference", 
								GOALS_BY_PENALTY="goals_by_penalty";
	
	
	/**
	 * Returns null for a null object. Each number uses optInt, so a missing or non-numeric key
	 * gives 0 and a numeric string such as "7" gives 7. The team name uses optString, so a missing
	 * key gives "". The order of the setter calls has no effect, because each one sets a single
	 * field.
	 */
	public static Standing fromJSON(JSONObject json) {
		if(json== null) return null;
		Standing s = new Standing();
		s.setPlayed(json.optInt(PLAYED));
		s.setStanding(json.optInt(STANDING));
		s.setWins(json.optInt(WINS));
		s.setGoalDifference(json.optInt(GOAL_DIFFERENCE));
		s.setLosses(json.optInt(LOSSES));
		s.setGoalsFor(json.optInt(GOALS_FOR));
		s.setPoints(json.optInt(POINTS));
		s.setGoalsAgainst(json.optInt(GOALS_AGAINST));
		s.setGoalsByPenalty(json.optInt(GOALS_BY_PENALTY));
		s.setDraws(json.optInt(DRAWS));
		s.setTeam(json.optString(TEAM));	
		return s;
	}
	
	
}
