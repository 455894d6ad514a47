package com.synotro.amateurvoetbalapp.api.model;

import org.json.JSONObject;

/**
 * A post of the club's Facebook page.
 */
public class FacebookNews {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}
	/**
	 * HTML.
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Returns null for null input; missing keys become empty strings.
	 */
	public static FacebookNews fromJSON(JSONObject json) {
		if(json == null) return null;
		FacebookNews f = new FacebookNews();
		f.title = json.optString("title");
		f.content = json.optString("content");
		return f;
	}
}
