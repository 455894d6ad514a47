/*
 * Stand-in for the ad request of the MRAID ad SDK (com.evvario.mraid.adview): a plain holder of
 * the values JSONUtility reads.
 */
package com.evvario.mraid.adview;

import java.util.Hashtable;

public class AdserverRequest {

    String zone;
    String secret;
    String adtype;
    String orientation;
    float screenwidth;
    float screenheight;
    String latitude;
    String longitude;
    String rad;
    String devicemodel;
    String openUDID;
    String idx;
    String idx2;
    String gender;
    String age;
    String city;
    String country;
    String income;
    String carrier;
    int minwidth;
    int maxwidth;
    String widthoptional;
    int minheight;
    int maxheight;
    String heighthoptional;
    String align;
    String close;
    String browser;
    Hashtable<String, String> customParameters;
    String area;
    String region;
    String zip;
    String SDKVersion;

    public String getZone() { return zone; }

    public String getSecret() { return secret; }

    public String getAdtype() { return adtype; }

    public String getOrientation() { return orientation; }

    public float getScreenwidth() { return screenwidth; }

    public float getScreenheight() { return screenheight; }

    public String getLatitude() { return latitude; }

    public String getLongitude() { return longitude; }

    public String getRad() { return rad; }

    public String getDevicemodel() { return devicemodel; }

    public String getOpenUDID() { return openUDID; }

    public String getIdx() { return idx; }

    public String getIdx2() { return idx2; }

    public String getGender() { return gender; }

    public String getAge() { return age; }

    public String getCity() { return city; }

    public String getCountry() { return country; }

    public String getIncome() { return income; }

    public String getCarrier() { return carrier; }

    public int getMinwidth() { return minwidth; }

    public int getMaxwidth() { return maxwidth; }

    public String getWidthoptional() { return widthoptional; }

    public int getMinheight() { return minheight; }

    public int getMaxheight() { return maxheight; }

    public String getHeighthoptional() { return heighthoptional; }

    public String getAlign() { return align; }

    public String getClose() { return close; }

    public String getBrowser() { return browser; }

    public Hashtable<String, String> getCustomParameters() { return customParameters; }

    public String getArea() { return area; }

    public String getRegion() { return region; }

    public String getZip() { return zip; }

    public String getSDKVersion() { return SDKVersion; }
}
