package com.dordelin.almas.models;

import org.json.JSONArray;

public class DayModel {

    private String day;
    private JSONArray time;

    public DayModel(String day, JSONArray time) {
        this.day = day;
        this.time = time;
    }

    public String getDay() {
        return day;
    }

    public JSONArray getTime() {
        return time;
    }
}
