/*
 * Plain holder for a banner's image content and its link, as two strings with getters and setters.
 */
package com.synotro.amateurvoetbalapp.api.model;

/**
 * Represents a banner
 */
public class Banner {
	private String imageContent;

	private String link;
	
	public String getImageContent() {
		return imageContent;
	}

	public void setImageContent(String imageContent) {
		this.imageContent = imageContent;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
	
	
}
