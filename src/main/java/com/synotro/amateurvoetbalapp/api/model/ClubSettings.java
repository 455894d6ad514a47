package com.synotro.amateurvoetbalapp.api.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The settings of the club (api/club/{key}); ClubDAO stores their JSON for all screens.
 */
public class ClubSettings implements Serializable {
	private String name;
	private String primaryAppColor;
	private String secondaryAppColor;
	private String analyticsKey;
	private String facebookPageName;
	private String twitterUsername;
	private String twitterHashtag;
	private String commercialImage;
	private String commercialClickUrl;
	private String establishmentDate;
	private String address;
	private String houseNumber;
	private String zipCode;
	private String city;
	private String emailAddress;
	private String phoneNumber;
	private String websiteUrl;
	private String webShopUrl;
	private String knvbNumber;
	private String clubLogo;
	private ArrayList<Link> newsFeeds;
	private ArrayList<Link> webPages;

	public String getName() {
		return name;
	}
	/**
	 * "#RRGGBB".
	 */
	public String getPrimaryAppColor() {
		return primaryAppColor;
	}
	public String getSecondaryAppColor() {
		return secondaryAppColor;
	}
	/**
	 * Empty when there is no tracking.
	 */
	public String getAnalyticsKey() {
		return analyticsKey;
	}
	public String getFacebookPageName() {
		return facebookPageName;
	}
	public String getTwitterUsername() {
		return twitterUsername;
	}
	public String getTwitterHashtag() {
		return twitterHashtag;
	}
	/**
	 * Path relative to base_url.
	 */
	public String getCommercialImage() {
		return commercialImage;
	}
	/**
	 * Null when the sponsor has no link.
	 */
	public String getCommercialClickUrl() {
		return commercialClickUrl;
	}
	public String getEstablishmentDate() {
		return establishmentDate;
	}
	public String getAddress() {
		return address;
	}
	public String getHouseNumber() {
		return houseNumber;
	}
	public String getZipCode() {
		return zipCode;
	}
	public String getCity() {
		return city;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public String getWebsiteUrl() {
		return websiteUrl;
	}
	public String getWebShopUrl() {
		return webShopUrl;
	}
	public String getKnvbNumber() {
		return knvbNumber;
	}
	/**
	 * Path relative to base_url.
	 */
	public String getClubLogo() {
		return clubLogo;
	}
	/**
	 * The club's news feeds (id, title, icon) for the menu.
	 */
	public ArrayList<Link> getNewsFeeds() {
		return newsFeeds;
	}
	/**
	 * The club's web pages (title, url, icon) for the menu.
	 */
	public ArrayList<Link> getWebPages() {
		return webPages;
	}

	/**
	 * A menu entry of the club: a news feed or a web page; the icon is a path relative to
	 * base_url.
	 */
	public static class Link implements Serializable {
		private String id;
		private String title;
		private String url;
		private String icon;

		public String getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public String getUrl() {
			return url;
		}
		public String getIcon() {
			return icon;
		}
	}

	/**
	 * Tags for JSON parsing.
	 */
	private static final String NAME = "name", PRIMARY_APP_COLOR = "primary_app_color", SECONDARY_APP_COLOR = "secondary_app_color",
			ANALYTICS_KEY = "analytics_key", FACEBOOK_PAGE_NAME = "facebook_page_name", TWITTER_USERNAME = "twitter_username",
			TWITTER_HASHTAG = "twitter_hashtag", COMMERCIAL_IMAGE = "commercial_image", COMMERCIAL_CLICK_URL = "commercial_click_url",
			ESTABLISHMENT_DATE = "establishment_date", ADDRESS = "address", HOUSE_NUMBER = "house_number", ZIP_CODE = "zip_code",
			CITY = "city", EMAIL_ADDRESS = "email_address", PHONE_NUMBER = "phone_number", WEBSITE_URL = "website_url",
			WEBSHOP_URL = "webshop_url", KNVB_NUMBER = "knvb_number", CLUB_LOGO = "club_logo", NEWS_FEEDS = "news_feeds",
			WEB_PAGES = "web_pages", ID = "id", TITLE = "title", URL = "url", ICON = "icon";

	/**
	 * Returns null for null input. Missing keys become empty strings, except
	 * commercial_click_url, which stays null when absent or null, and the link lists, which
	 * become empty.
	 */
	public static ClubSettings fromJSON(JSONObject json) {
		if(json == null) return null;
		ClubSettings c = new ClubSettings();
		c.name = json.optString(NAME);
		c.primaryAppColor = json.optString(PRIMARY_APP_COLOR);
		c.secondaryAppColor = json.optString(SECONDARY_APP_COLOR);
		c.analyticsKey = json.optString(ANALYTICS_KEY);
		c.facebookPageName = json.optString(FACEBOOK_PAGE_NAME);
		c.twitterUsername = json.optString(TWITTER_USERNAME);
		c.twitterHashtag = json.optString(TWITTER_HASHTAG);
		c.commercialImage = json.optString(COMMERCIAL_IMAGE);
		c.commercialClickUrl = json.isNull(COMMERCIAL_CLICK_URL) ? null : json.optString(COMMERCIAL_CLICK_URL);
		c.establishmentDate = json.optString(ESTABLISHMENT_DATE);
		c.address = json.optString(ADDRESS);
		c.houseNumber = json.optString(HOUSE_NUMBER);
		c.zipCode = json.optString(ZIP_CODE);
		c.city = json.optString(CITY);
		c.emailAddress = json.optString(EMAIL_ADDRESS);
		c.phoneNumber = json.optString(PHONE_NUMBER);
		c.websiteUrl = json.optString(WEBSITE_URL);
		c.webShopUrl = json.optString(WEBSHOP_URL);
		c.knvbNumber = json.optString(KNVB_NUMBER);
		c.clubLogo = json.optString(CLUB_LOGO);
		c.newsFeeds = linksFromJSON(json.optJSONArray(NEWS_FEEDS));
		c.webPages = linksFromJSON(json.optJSONArray(WEB_PAGES));
		return c;
	}

	private static ArrayList<Link> linksFromJSON(JSONArray array) {
		ArrayList<Link> links = new ArrayList<Link>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			Link link = new Link();
			link.id = json.optString(ID);
			link.title = json.optString(TITLE);
			link.url = json.optString(URL);
			link.icon = json.optString(ICON);
			links.add(link);
		}
		return links;
	}
}
