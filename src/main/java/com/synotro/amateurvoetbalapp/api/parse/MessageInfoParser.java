/*
 * Reads a message summary, an integer count and the last message text, from a JSON object into
 * MessageInfo.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import com.synotro.amateurvoetbalapp.api.model.MessageInfo;

import org.json.JSONObject;

public class MessageInfoParser {

    private static final String COUNT = "count";
    private static final String LAST_MESSAGE = "last_message";

    /**
     * Null input gives null; a missing count becomes 0 and a missing last_message becomes an empty
     * string.
     */
    public MessageInfo getItem(JSONObject jsonObject) {
        MessageInfo messageInfo;
        if (jsonObject == null) {
            messageInfo = null;
        } else {
            messageInfo = new MessageInfo();
            messageInfo.setCount(jsonObject.optInt(COUNT));
            messageInfo.setLastMessage(jsonObject.optString(LAST_MESSAGE));
        }
        return messageInfo;
    }
}
