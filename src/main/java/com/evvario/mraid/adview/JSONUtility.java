/*
 * Builds the request body for the ad server and holds the server's parsed reply. getJSONParameters
 * turns the request parameters, the user agent and the connection type into nested maps. It
 * serializes them with Gson into a form-style "json=" string. parseJSONResponse turns the reply
 * into a MadsJSONResponseAdServer kept in a shared field, which the getters and isAdMobResponse
 * then read, so a parse must come first. checkAndProcessNOAD runs after every parse. It puts in a
 * no-ad response when none was parsed and, for a no-ad status, requests the pixel URL on a
 * background thread.
 */
package com.evvario.mraid.adview;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/* Zone communication is done in JSON, this
 * Utility Class encodes request to JSON
 * and decodes response from JSON */
public class JSONUtility implements JSONUtilityInterface {
	/**
	 * Stays null until parseJSONResponse runs; after that it is never null, because
	 * checkAndProcessNOAD puts in a "noad" object whenever parsing left it empty.
	 */
	private MadsJSONResponseAdServer adserverResponse;

	public String getAd() { return adserverResponse.getAd(); }

	public String getStatus() { return adserverResponse.getStatus(); }
	
	public AdServerResponse.AdConfig getConfig() { return adserverResponse.getConfig(); }
	
	public AdServerResponse.Track getTrack() { return adserverResponse.getTrack(); }

	/**
	 * Is true only when the type is exactly "thirdparty" and the network is exactly "AdMob"; both
	 * comparisons are case-sensitive.
	 */
	public boolean isAdMobResponse() {
		if (adserverResponse.getType().equals("thirdparty")) {
			if (adserverResponse.getNetwork().equals("AdMob"))
				return true;
			else
				return false;
		}else
			return false;
	}

	@Override
	public String getJSONParameters(ContentManager.ContentParameters contentParams, String useragent, String connType) {
		String jsonString = null;

		/* JSON parameters/structure */
		HashMap<String, String> channel = new HashMap<String, String>();
		channel.put("type", "app");
		channel.put("id", "12345");

		HashMap<String, String> zone = new HashMap<String, String>();
		zone.put("id", contentParams.adserverRequest.getZone());
		zone.put("secret", contentParams.adserverRequest.getSecret());

		HashMap<String, Object> response = new HashMap<String, Object>();
		response.put("type", "json");
		response.put("version", 1);
		response.put("template", "mraid");

		HashMap<String, String> ad = new HashMap<String, String>();
		ad.put("type", "live");
		ad.put("format", contentParams.adserverRequest.getAdtype());

		HashMap<String, Object> screen = new HashMap<String, Object>();
		screen.put("orientation", contentParams.adserverRequest.getOrientation());
		// Boxed as Float so Gson writes the screen size as a JSON number rather than a string.
		screen.put("width", new Float(contentParams.adserverRequest.getScreenwidth()));
		screen.put("height", new Float(contentParams.adserverRequest.getScreenheight()));

		HashMap<String, Object> location = new HashMap<String, Object>();
		location.put("lat", contentParams.adserverRequest.getLatitude());
		location.put("long", contentParams.adserverRequest.getLongitude());
		location.put("rad", contentParams.adserverRequest.getRad());

		HashMap<String, Object> device = new HashMap<String, Object>();
		device.put("useragent", useragent);
		device.put("model", contentParams.adserverRequest.getDevicemodel());
		// A null connection type is sent as a readable placeholder, so the "connection" key is
		// always present.
		if (connType != null)
			device.put("connection", connType);
		else
			device.put("connection", "Unknown connection type");
		device.put("screen", screen);
		device.put("location", location);
		
		HashMap<String, String> ids = new HashMap<String, String>();
		ids.put("openid", contentParams.adserverRequest.getOpenUDID());
		// The idx and idx2 keys are sent only when set; a null value leaves the key out.
		if (contentParams.adserverRequest.getIdx() != null)
			ids.put("idx", contentParams.adserverRequest.getIdx());
		if (contentParams.adserverRequest.getIdx2() != null)
			ids.put("idx2", contentParams.adserverRequest.getIdx2());
		
		HashMap<String, Object> user = new HashMap<String, Object>();
		if (contentParams.adserverRequest.getGender() != null)
			user.put("gender", contentParams.adserverRequest.getGender());
		if (contentParams.adserverRequest.getAge() != null)
			user.put("age", contentParams.adserverRequest.getAge());
		// The ids map is already inside user here. City, country, income and operator added to ids
		// below still show up under user.ids, because serialization happens only at the end.
		user.put("ids", ids);
		if (contentParams.adserverRequest.getCity() != null)
			ids.put("city", contentParams.adserverRequest.getCity());
		if (contentParams.adserverRequest.getCountry() != null)
			ids.put("country", contentParams.adserverRequest.getCountry());
		if (contentParams.adserverRequest.getIncome() != null)
			ids.put("income", contentParams.adserverRequest.getIncome());
		if (contentParams.adserverRequest.getCarrier() != null)
			ids.put("operator", contentParams.adserverRequest.getCarrier());

		HashMap<String, Object> widthrange = new HashMap<String, Object>();
		widthrange.put("min", new Integer(contentParams.adserverRequest.getMinwidth()));
		widthrange.put("max", new Integer(contentParams.adserverRequest.getMaxwidth()));
		widthrange.put("optional", contentParams.adserverRequest.getWidthoptional());

		HashMap<String, Object> heightrange = new HashMap<String, Object>();
		heightrange.put("min", new Integer(contentParams.adserverRequest.getMinheight()));
		heightrange.put("max", new Integer(contentParams.adserverRequest.getMaxheight()));
		heightrange.put("optional", contentParams.adserverRequest.getHeighthoptional());

		HashMap<String, Object> adspace = new HashMap<String, Object>();
		adspace.put("align", contentParams.adserverRequest.getAlign());
		adspace.put("close", contentParams.adserverRequest.getClose());
		adspace.put("browser", contentParams.adserverRequest.getBrowser());
		adspace.put("width", widthrange);
		adspace.put("height",heightrange);

		HashMap<String, Object> variableList = new HashMap<String, Object>();
		// Each custom parameter becomes a tag. Its value is encoded to UTF-8 bytes and decoded
		// back; if that throws, the tag is still added with an empty string.
		if (contentParams.adserverRequest.getCustomParameters() != null) {
			Hashtable<String, String> variablehash = contentParams.adserverRequest.getCustomParameters();
			Enumeration<String> enu= variablehash.keys();
			String key;
			while(enu.hasMoreElements()) {
				key=enu.nextElement();
				String value = "";
				try {
					value = new String(variablehash.get(key).getBytes("UTF-8"),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				variableList.put(key, value);
			}
		}
		
		// These puts come after the custom parameters, so a custom key such as "city" is
		// overwritten by the request's own city value when that value is non-null.
		if (contentParams.adserverRequest.getCountry() != null)
			variableList.put("country", contentParams.adserverRequest.getCountry());
		if (contentParams.adserverRequest.getCity() != null)
			variableList.put("city", contentParams.adserverRequest.getCity());
		if (contentParams.adserverRequest.getArea() != null)
			variableList.put("area", contentParams.adserverRequest.getArea());
		if (contentParams.adserverRequest.getRegion() != null)
			variableList.put("region", contentParams.adserverRequest.getRegion());
		if (contentParams.adserverRequest.getZip() != null)
			variableList.put("zip", contentParams.adserverRequest.getZip());
		
		HashMap<String, Object> custom = null;
		// The "custom" object is sent only when there is at least one tag; with no custom
		// parameters and no location fields the key is left out entirely.
		if (!variableList.isEmpty()) {
			custom = new HashMap<String, Object>();
			custom.put("tags", variableList);
		}
		
		HashMap<String, String> versions = new HashMap<String, String>();
		versions.put("sdk", contentParams.adserverRequest.getSDKVersion());
		versions.put("platform", "android");

		/* creating our main json structure */
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("channel", channel);
		data.put("zone", zone);
		data.put("response", response);
		data.put("ad", ad);
		data.put("device", device);
		data.put("user", user);
		if (custom != null)
			data.put("custom", custom);
		data.put("adspace", adspace);
		data.put("versions", versions);

		Gson gsonObj = new Gson();

		try {
			// If serialization throws, jsonString stays null and the method returns the text
			// "json=null".
			jsonString = gsonObj.toJson(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "json=" + jsonString;
	}

	/**
	 * A reply containing the marker is routed through the same catch as a Gson parse error. In
	 * that case the field is not reassigned, so a response from an earlier call stays in place.
	 */
	public void parseJSONResponse(String result) {
		Gson gson = new Gson();
		try {
			if (result.contains("MADSNOAD")) { // server signals no ad for this zone
				throw new JsonParseException("Invalid zone data or new zone, please wait 10 minutes");
			} else {
				// Gson fills the fields of MadsJSONResponseAdServer by matching JSON keys to field
				// names.
				adserverResponse  = gson.fromJson(result, MadsJSONResponseAdServer.class);
				checkAndProcessNOAD();
			}
		} catch (JsonParseException e) {
			Log.e("MRAID", "Zone ERROR: ",e);
			checkAndProcessNOAD();	
	    }
	}
	
	/**
	 * Handles a reply whose status is "noad" in any letter case. If the reply has a pixel URL it
	 * is fetched once with a GET, and the response body is ignored.
	 */
	public void checkAndProcessNOAD() {
		if (adserverResponse == null) {
			adserverResponse = new MadsJSONResponseAdServer();
			adserverResponse.setStatus("noad");
		}
		if (adserverResponse.getStatus().equalsIgnoreCase("noad")) {
			if (adserverResponse.getPixel() != null) { // Ping Server with pixel if available. http request, non blocking.
				// The request runs on a new thread so the caller is not blocked. Android also
				// rejects network calls on the main thread.
				new Thread(new Runnable() {
					public void run() {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpGet httpget;
						try {
							httpget = new HttpGet(adserverResponse.getPixel());
							httpClient.execute(httpget);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// Shutting the connection manager down in finally frees the client's
							// connections whether the request succeeded or threw.
							httpClient.getConnectionManager().shutdown();
						}
					}
				}).start();
			}
			else
				Log.w("MRAID", "No pixel to request for this NOAD situation");
		}
	}
	
	/**
	 * Gson uses the field names here as the JSON keys of the server reply, so renaming a field
	 * changes which key it reads.
	 */
	static class MadsJSONResponseAdServer {
		String ad;
		String status;
		String type;
		String pixel;
		String network;
		AdServerResponse.AdConfig config;
		AdServerResponse.Track track;
		
		public AdServerResponse.Track getTrack() {		return track; }

		public void setTrack(AdServerResponse.Track track) {		this.track = track; }
		
		
		public String getNetwork() {		return network; }
		
		public void setNetwork(String network) {		this.network = network; }

		String getPixel() {		return pixel; }
		
		void setPixel(String pixel) {		this.pixel = pixel; }

		public String getAd() {
			return ad;
		}

		public String getStatus() {
			return status;
		}

		public String getType() {
			return type;
		}

		public AdServerResponse.AdConfig getConfig() {
			return config;
		}

		public void setAd(String ad) {
			this.ad = ad;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setConfig(AdServerResponse.AdConfig config) {
			this.config = config;
		}
	}
}
