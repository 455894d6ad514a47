/*
 * String keys and names shared across the app. The comment below marks the first ones as
 * notification names. The rest name stored values and push message data. Utils uses WBA_CONSTANTS
 * as a SharedPreferences file name and reads CLUB_SETTINGS from that file.
 */
package com.synotro.amateurvoetbalapp.utils;

public class Constants {
    /**
     * Represents constants for notifications
     */
    public static final String FINISHED_TEAM_SELECTION = "com.synotro.amateurvoetbalapp.team.selection";
    public static final String FOLLOWING_TEAMS_CHANGED = "com.synotro.amateurvoetbalapp.following_teams_changed";
    public static final String GCM_REGISTRATION_COMPLETED = "com.synotro.amateurvoetbalapp.registration_completed";

    /**
     * Each value is a plain string, so it must stay unique and unchanged, or data stored or sent
     * under it is no longer found.
     */
    public static final String DEVICE = "com.synotro.amateurvoetbalapp.device";
    /**
     * Utils opens the SharedPreferences file of this name; renaming it leaves values saved under
     * the old name unread.
     */
    public static final String WBA_CONSTANTS = "com.synotro.amateurvoetbalapp.constants";
    public static final String SESSION = "com.synotro.amateurvoetbalapp.session";
    /**
     * Key for the club settings JSON string in the WBA_CONSTANTS preferences; Utils parses it to
     * get the analytics key.
     */
    public static final String CLUB_SETTINGS = "com.synotro.amateurvoetballapp.club.settings";
    public static final String CLUB_SPONSORS = "com.synotro.amateurvoetballapp.club.sponsors";
    public static final String BANNER_SETS = "com.synotro.amateurvoetballapp.banners";
    public static final String USER = "com.synotro.amateurvoetbalapp.user";
    public static final String MY_TEAM = "com.synotro.amateurvoetballapp.my.team";
    public static final String GOOGLE_REG_ID = "com.synotro.amateurvoetbalapp.device.regid";
    public static final String DEVICE_UNIQUE_IDENTIFIER = "com.synotro.amateurvoetbalapp.unique_identifier";
    public static final String DEVICE_REGISTERED_ON_SERVER = "com.synotro.amateurvoetbalapp.device.registered";
    public static final String GCM_PUSH_TOKEN = "com.synotro.amateurvoetbalapp.push_token";
    public static final String MY_FOLLOW_TEAMS = "com.synotro.amateurvoetballapp.my.follow.teams";
    public static final String PUSH_NOTIFICATIONS_ENABLED = "com.synotro.amateurvoetballapp.push.notification.enabled";
    public static final String PUSH_MESSAGE = "com.synotro.amateurvoetbalapp.push.message";
    public static final String PUSH_MESSAGE_URL = "com.synotro.amateurvoetbalapp.push.message.url";

}
