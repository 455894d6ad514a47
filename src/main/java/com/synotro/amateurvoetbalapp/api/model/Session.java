package com.synotro.amateurvoetbalapp.api.model;

/**
 * The session the server hands out for a device (Gson; the field names are the server keys).
 */
public class Session {
	private String token;

	public String getToken() {
		return token;
	}
}
