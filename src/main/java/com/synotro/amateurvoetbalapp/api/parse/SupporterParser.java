/*
 * Maps a JSON list of supporters into Supporter models, each with its name, numeric type, uid,
 * picture URL and a nested Attendance parsed by AttendanceParser.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import com.synotro.amateurvoetbalapp.api.model.Attendance;
import com.synotro.amateurvoetbalapp.api.model.Supporter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupporterParser implements Parser<Supporter> {

    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String UID = "uid";
    private static final String PROFILE_PICTURE_URL = "profile_picture_url";
    private static final String ATTENDANCE = "attendance";

    /**
     * A null array gives an empty list rather than null; otherwise there is one entry per element,
     * in order, with null for any non-object element.
     */
    @Override
    public ArrayList<Supporter> getItems(JSONArray jsonArray) {
        final ArrayList<Supporter> supporters = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                supporters.add(getItem(jsonArray.optJSONObject(i)));
            }
        }
        return supporters;
    }

    /**
     * Null input gives null. Missing strings become empty and a missing type becomes 0.
     */
    @Override
    public Supporter getItem(JSONObject jsonObject) {
        Supporter supporter;
        if (jsonObject == null) {
            supporter = null;
        } else {
            supporter = new Supporter();
            supporter.setName(jsonObject.optString(NAME));
            supporter.setType(jsonObject.optInt(TYPE));
            supporter.setUid(jsonObject.optString(UID));
            supporter.setProfilePictureUrl(jsonObject.optString(PROFILE_PICTURE_URL));
            // A new AttendanceParser is made for each supporter. If attendance is missing or not
            // an object, optJSONObject gives null, so the supporter's attendance is null too.
            Parser<Attendance> attendanceParser = new AttendanceParser();
            supporter.setAttendance(attendanceParser.getItem(jsonObject.optJSONObject(ATTENDANCE)));
        }
        return supporter;
    }
}
