package com.synotro.amateurvoetbalapp.api.model;

/**
 * This device as registered with the API; stored locally with Gson.
 */
public class Device {
	private String uniqueIdentifier;
	private String token;
	private boolean pushEnabled;
	private String teamUid;
	private String userUid;

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}
	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}
	/**
	 * The push token, not a session token.
	 */
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public boolean isPushEnabled() {
		return pushEnabled;
	}
	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}
	public String getTeamUid() {
		return teamUid;
	}
	public void setTeamUid(String teamUid) {
		this.teamUid = teamUid;
	}
	public String getUserUid() {
		return userUid;
	}
	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}
}
