/*
 * Turns a JSON object of three yes/no flags into an Attendance model; SupporterParser uses getItem
 * for each supporter's nested attendance object.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import com.synotro.amateurvoetbalapp.api.model.Attendance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceParser implements Parser<Attendance> {

    private static final String ATTENDS = "attends";
    private static final String DRIVES = "drives";
    private static final String INJURED = "injured";

    @Override
    public ArrayList<Attendance> getItems(JSONArray jsonArray) {
        return null;
    }

    /**
     * A null object gives null. Otherwise each flag that is missing or not readable as a boolean
     * becomes false, so {"attends":true} yields attends true, drives false and injured false.
     */
    @Override
    public Attendance getItem(JSONObject jsonObject) {
        Attendance attendance;
        if (jsonObject == null) {
            attendance = null;
        } else {
            attendance = new Attendance();
            attendance.setAttends(jsonObject.optBoolean(ATTENDS));
            attendance.setDrives(jsonObject.optBoolean(DRIVES));
            attendance.setInjured(jsonObject.optBoolean(INJURED));
        }
        return attendance;
    }
}
