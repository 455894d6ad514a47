/*
 * Holds the details of one match and builds them from a JSON object in fromJSON. fromJSON copies
 * each tagged JSON field into its matching setter, takes the team uid from its caller, and hands
 * the nested message_info object to MessageInfoParser. Several string getters report the literal
 * text "null" as an empty string, so a view shows a blank field rather than that word. The class
 * implements Serializable, so a Match can be written with Java serialization.
 */
package com.synotro.amateurvoetbalapp.api.model;

import com.synotro.amateurvoetbalapp.api.parse.MessageInfoParser;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Represents a match.
 * 
 */
public class Match implements Serializable {
	private MessageInfo messageInfo;
	private String homeTeamDressingRoom;
	private String teamLeadComments;
	private String refereeName;
	private String comments;
	private String opponentTeamName;
	private String assembleDate;
	private String uid;
	/**
	 * Dates are kept as the strings received from JSON; no date parsing happens in this class.
	 */
	private String startDate;
	private int duration;
	private String knvbMatchNumber;
	
	private String myClubId;
	private String teamUid;
	private String accommodation;
	private String awayTeamDressingRoom;
	private String teamName;
	private String pitch;
	private String type;
	
	public String test;
	
	/**
	 * Read with optInt, so it is 0 when the location key is missing or not a number.
	 */
	private int location;
	private boolean canceled;
	
	public MessageInfo getMessageInfo() {
		return messageInfo;
	}

	public void setMessageInfo(MessageInfo messageInfo) {
		this.messageInfo = messageInfo;
	}

	public String getTeamUid() {
		return teamUid;
	}

	public void setTeamUid(String teamUid) {
		this.teamUid = teamUid;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * Returns "" when the stored value is the text "null", which optString gives for a JSON null;
	 * otherwise it returns the value unchanged. The field must be non-null, and fromJSON ensures
	 * this because optString never returns null. The same rule holds for the referee, type,
	 * team-lead comments, both dressing rooms, pitch and accommodation getters.
	 */
	public String getComments() {	
		return comments.equals("null") ? "":comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getKnvbMatchNumber() {
		return knvbMatchNumber;
	}
	public void setKnvbMatchNumber(String knvbMatchNumber) {
		this.knvbMatchNumber = knvbMatchNumber;
	}
	public String getMyClubId() {
		return myClubId;
	}
	public void setMyClubId(String myClubId) {
		this.myClubId = myClubId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String date) {
		startDate = date;
	}

	public String getAssembleDate() {
		return assembleDate;
	}

	public void setAssembleDate(String assembleDate) {
		this.assembleDate = assembleDate;
	}

	public String getRefereeName() {
		return refereeName.equals("null") ? "":refereeName;
	}

	public void setRefereeName(String refereeName) {
		this.refereeName = refereeName;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public String getOpponentTeamName() {
		return opponentTeamName;
	}

	public void setOpponentTeamName(String opponentTeamName) {
		this.opponentTeamName = opponentTeamName;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getType() {
		return type.equals("null") ? "":type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTeamLeadComments() {
		return teamLeadComments.equals("null") ? "":teamLeadComments;
	}

	public void setTeamLeadComments(String teamLeadComments) {
		this.teamLeadComments = teamLeadComments;
	}

	public String getHomeTeamDressingRoom() {
		return homeTeamDressingRoom.equals("null") ? "":homeTeamDressingRoom;
	}

	public void setHomeTeamDressingRoom(String dressingRoom) {
		this.homeTeamDressingRoom = dressingRoom;
	}

	public String getAwayTeamDressingRoom() {
		return awayTeamDressingRoom.equals("null")  ? "":awayTeamDressingRoom;
	}

	public void setAwayTeamDressingRoom(String awayTeamDressingRoom) {
		this.awayTeamDressingRoom = awayTeamDressingRoom;
	}

	public String getPitch() {
		return pitch.equals("null") ? "":pitch;
	}

	public void setPitch(String pitch) {
		this.pitch = pitch;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public String getAccommodation() {
		return accommodation.equals("null") ?"" : accommodation;
	}
	public void setAccommodation(String accommodation) {
		this.accommodation = accommodation;
	}

	/**
	 * Tags for JSON parsing.
	 */
	private static final String TEAM_NAME = "team_name", HOME_TEAM_DRESSING_ROOM = "home_team_dressing_room",
								UID = "uid",  ASSEMBLE_DATE="assemble_date", PITCH="pitch", REFEREE_NAME="referee_name",
								OPPONENT_TEAM_NAME="opponent_team_name", COMMENTS="comments", AWAY_TEAM_DRESSING_ROOM="away_team_dressing_room",
								CANCELLED="cancelled", MIJN_CLUB_ID="mijn_club_id", LOCATION="location", KNVB_MATCH_NUMBER="knvb_match_number",
								TEAM_LEAD_COMMENTS="team_lead_comments", DURATION="duration", ACCOMMODATION="accommodation", TYPE="type", START_DATE="start_date",
								MESSAGE_INFO="message_info";
	
	/**
	 * Returns null for a null object. Otherwise every field is filled: missing string keys become
	 * "", a missing cancelled flag becomes false and missing numbers become 0.
	 */
	public static Match fromJSON(JSONObject json, String teamUid) {
		if(json == null) return null;
		Match m = new Match();
		// The team uid is not read from the match JSON; it is taken from the caller unchanged.
		m.setTeamUid(teamUid);
		m.setTeamName(json.optString(TEAM_NAME));
		m.setHomeTeamDressingRoom(json.optString(HOME_TEAM_DRESSING_ROOM));
		m.setUid(json.optString(UID));
		m.setAssembleDate(json.optString(ASSEMBLE_DATE));
		m.setPitch(json.optString(PITCH));
		m.setRefereeName(json.optString(REFEREE_NAME));
		m.setOpponentTeamName(json.optString(OPPONENT_TEAM_NAME));
		m.setComments(json.optString(COMMENTS));
		m.setAwayTeamDressingRoom(json.optString(AWAY_TEAM_DRESSING_ROOM));
		m.setCanceled(json.optBoolean(CANCELLED));
		// The JSON key is mijn_club_id, and its value is stored as myClubId.
		m.setMyClubId(json.optString(MIJN_CLUB_ID));
		m.setLocation(json.optInt(LOCATION));
		m.setKnvbMatchNumber(json.optString(KNVB_MATCH_NUMBER));
		m.setTeamLeadComments(json.optString(TEAM_LEAD_COMMENTS));
		m.setDuration(json.optInt(DURATION));
		m.setAccommodation(json.optString(ACCOMMODATION));
		m.setType(json.optString(TYPE));
		m.setStartDate(json.optString(START_DATE));
		// optJSONObject yields null when message_info is absent or not an object, and that value
		// is passed straight to MessageInfoParser.getItem.
		m.setMessageInfo(new MessageInfoParser().getItem(json.optJSONObject(MESSAGE_INFO)));

		return m;
	}
}
