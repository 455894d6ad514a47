/*
 * Mutable holder for one team member's uid, name, kind, picture URL and attendance. Unlike User it
 * has no Gson annotations: the values are set one by one through its setters and read back through
 * the getters.
 */
package com.synotro.amateurvoetbalapp.api.model;

/**
 * A player or supporter of a team (filled by SupporterParser); attendance only for players.
 */
public class Supporter {
	private String uid;
	private String name;
	private int type;
	private String profilePictureUrl;
	/**
	 * Left null when no attendance is set through setAttendance.
	 */
	private Attendance attendance;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getProfilePictureUrl() {
		return profilePictureUrl;
	}
	public void setProfilePictureUrl(String profilePictureUrl) {
		this.profilePictureUrl = profilePictureUrl;
	}
	public Attendance getAttendance() {
		return attendance;
	}
	public void setAttendance(Attendance attendance) {
		this.attendance = attendance;
	}
}
