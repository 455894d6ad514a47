package com.synotro.amateurvoetbalapp.api.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Represents a news item or a written match report.
 */
public class News implements Serializable {
	private String title;
	private String description;
	private String publishDate;
	private String imageUrl;
	private String link;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * HTML.
	 */
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPublishDate() {
		return publishDate;
	}
	/**
	 * Path relative to base_url.
	 */
	public String getImageUrl() {
		return imageUrl;
	}
	/**
	 * Null when the item has no link.
	 */
	public String getLink() {
		return link;
	}

	/**
	 * Tags for JSON parsing.
	 */
	private static final String TITLE = "title", DESCRIPTION = "description", PUBLISH_DATE = "publish_date",
			IMAGE_URL = "image_url", LINK = "link";

	/**
	 * Returns null for null input; missing keys become empty strings, except link, which stays
	 * null when absent, null or empty.
	 */
	public static News fromJSON(JSONObject json) {
		if(json == null) return null;
		News n = new News();
		n.title = json.optString(TITLE);
		n.description = json.optString(DESCRIPTION);
		n.publishDate = json.optString(PUBLISH_DATE);
		n.imageUrl = json.optString(IMAGE_URL);
		n.link = json.isNull(LINK) || json.optString(LINK).isEmpty() ? null : json.optString(LINK);
		return n;
	}
}
