/*
 * Holds a team's identity, naming and banner data and builds it from JSON in fromJSON. Five fields
 * carry Gson SerializedName names for mapping with Gson. fromJSON instead reads keys through its
 * own tag constants, so the two routes each use their own list of keys. Team implements
 * Serializable, so instances can be written with Java serialization.
 */
package com.synotro.amateurvoetbalapp.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	Represents a team.
 * 
 */
public class Team implements Serializable {

	@SerializedName("banner_url") private String bannerUrl;
	@SerializedName("banner_click_url") private String bannerClickUrl;
	@SerializedName("team_photo") private String teamPhoto;
	@SerializedName("uid")private String uid;
	@SerializedName("external_team_id")private String externalTeamId;
	
	/**
	 * fromJSON never sets lastModifiedDate, so it stays null after parsing unless a setter call
	 * fills it.
	 */
	private String lastModifiedDate;
	private String category;
	private String kind;
	private String name;

	
	
	public String getExternalTeamId() {
		return externalTeamId;
	}
	public void setExternalTeamId(String externalTeamId) {
		this.externalTeamId = externalTeamId;
	}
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
	public String getBannerUrl() {
		return bannerUrl;
	}
	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}
	public String getBannerClickUrl() {
		return bannerClickUrl;
	}
	public void setBannerClickUrl(String bannerClickUrl) {
		this.bannerClickUrl = bannerClickUrl;
	}
	public String getTeamPhoto() {
		return teamPhoto;
	}
	public void setTeamPhoto(String teamPhoto) {
		this.teamPhoto = teamPhoto;
	}
	public String getLastModifiedDate() {
		return lastModifiedDate;
	}
	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getKind() {
		return kind;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	/**
	 * Tags for JSON parsing.
	 */
	private static final String NAME  = "name", CATEGORY = "category", KIND = "kind", BANNER_IMAGE = "banner_image",
			BANNER_CLICK_URL = "banner_click_url", UID = "uid", TEAM_PHOTO = "team_photo", EXTERNAL_TEAM_ID = "external_team_id";
	
	/**
	 * Returns null for a null object. banner_image and banner_click_url are read with getString,
	 * so fromJSON throws JSONException if either key is missing. Every other field uses optString
	 * and becomes "" when absent. The banner_image value is stored as bannerUrl.
	 */
	public static Team fromJSON(JSONObject json) throws JSONException {
		if(json== null) return null;
		Team team = new Team();
		team.setCategory(json.optString(CATEGORY));
		team.setKind(json.optString(KIND));
		team.setBannerUrl(json.getString(BANNER_IMAGE));
		team.setBannerClickUrl(json.getString(BANNER_CLICK_URL));
		team.setUid(json.optString(UID));
		team.setExternalTeamId(json.optString(EXTERNAL_TEAM_ID));
		team.setName(json.optString(NAME));
		team.setTeamPhoto(json.optString(TEAM_PHOTO));
		
		return team;
	}
}
