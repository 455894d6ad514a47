/*
 * Maps JSON objects describing posted messages onto Message models field by field, either one
 * object at a time or a whole array.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import com.synotro.amateurvoetbalapp.api.model.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser implements Parser<Message> {

    private static final String UID = "uid";
    private static final String POST_DATE = "post_date";
    private static final String USER_PROFILE_PICTURE = "user_profile_picture";
    private static final String USER = "user";
    private static final String PLAYER_NAME = "player_name";
    private static final String MESSAGE = "message";
    private static final String MEDIA_URL = "media_url";
    private static final String TYPE = "type";
    private static final String TEAM_NAME = "team_name";

    /**
     * The array must be non-null. The list has one entry per element, in order; a non-object
     * element yields a null entry, because optJSONObject returns null and getItem passes it
     * through.
     */
    @Override
    public ArrayList<Message> getItems(JSONArray jsonArray) {
        final ArrayList<Message> messages = new ArrayList<Message>();
        for (int i = 0; i < jsonArray.length(); i++) {
            messages.add(getItem(jsonArray.optJSONObject(i)));
        }
        return messages;
    }

    /**
     * Null input gives null. Missing string fields become empty strings.
     */
    @Override
    public Message getItem(JSONObject jsonObject) {
        Message message;
        if (jsonObject == null) {
            message = null;
        } else {
            message = new Message();
            message.setUid(jsonObject.optString(UID));
            message.setPostDate(jsonObject.optString(POST_DATE));
            message.setUserProfilePicture(jsonObject.optString(USER_PROFILE_PICTURE));
            message.setUser(jsonObject.optString(USER));
            message.setPlayerName(jsonObject.optString(PLAYER_NAME));
            message.setMessage(jsonObject.optString(MESSAGE));
            // media_url is read strictly with getString, so a missing key throws and setMediaUrl
            // is skipped; the try wraps only this call, so type and team_name below are still
            // read.
            try {
                message.setMediaUrl(jsonObject.getString(MEDIA_URL));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.setType(jsonObject.optString(TYPE));
            message.setTeamName(jsonObject.optString(TEAM_NAME));
        }
        return message;
    }
}
