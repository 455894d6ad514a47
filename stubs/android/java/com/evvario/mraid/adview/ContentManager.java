/*
 * Stand-in for ContentManager of the MRAID ad SDK (com.evvario.mraid.adview): only its
 * ContentParameters holder, whose ad request JSONUtility turns into JSON.
 */
package com.evvario.mraid.adview;

public class ContentManager {

    public static class ContentParameters {
        public AdserverRequest adserverRequest = new AdserverRequest();
    }
}
