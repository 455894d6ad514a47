/*
 * Stand-in for JSONUtilityInterface of the MRAID ad SDK (com.evvario.mraid.adview), of which the
 * app ships only JSONUtility: builds the ad server request body.
 */
package com.evvario.mraid.adview;

public interface JSONUtilityInterface {

    String getJSONParameters(ContentManager.ContentParameters contentParams, String useragent, String connType);
}
