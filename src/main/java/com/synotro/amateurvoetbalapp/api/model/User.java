/*
 * Holds an app user's identity, contact data, picture URL and session token. Gson maps each field
 * to the snake_case key named in its annotation, and Serializable lets a User be put into an
 * Intent or Bundle.
 */
package com.synotro.amateurvoetbalapp.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents an app user (Gson, both for server answers and for the stored copy).
 */
public class User implements Serializable {

	/**
	 * Reading accepts either "uid" or "user_uid". Writing always uses "uid", so a stored copy
	 * reads back through the primary name.
	 */
	@SerializedName(value = "uid", alternate = {"user_uid"}) private String uid;
	@SerializedName("firstname") private String firstName;
	@SerializedName("lastname") private String lastName;
	@SerializedName("nickname") private String nickName;
	@SerializedName("facebook_id") private String facebookId;
	@SerializedName("email_address") private String emailAddress;
	@SerializedName("profile_picture_url") private String profilePictureUrl;
	/**
	 * The session token the user acts with.
	 */
	@SerializedName("token") private String token;

	public String getUid() {
		return uid;
	}
	public String getFirstName() {
		return firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public String getNickName() {
		return nickName;
	}
	/**
	 * Only nickname, email address and token have setters; the other fields are filled only by
	 * Gson when it reads JSON.
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getFacebookId() {
		return facebookId;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public String getProfilePictureUrl() {
		return profilePictureUrl;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
