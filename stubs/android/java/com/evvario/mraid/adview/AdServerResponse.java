/*
 * Stand-in for AdServerResponse of the MRAID ad SDK (com.evvario.mraid.adview): the types of the
 * "config" and "track" parts of an ad server reply, which JSONUtility fills with Gson. The app
 * reads none of their members.
 */
package com.evvario.mraid.adview;

public class AdServerResponse {

    public static class AdConfig {
    }

    public static class Track {
    }
}
