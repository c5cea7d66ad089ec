package com.dordelin.almas.models;

public class TimeModel {

    private String time;

    public TimeModel(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
