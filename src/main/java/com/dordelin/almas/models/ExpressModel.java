package com.dordelin.almas.models;

public class ExpressModel {

    private int id;
    private String code;
    private String date;
    private String date1;
    private String date2;
    private String time1;
    private String time2;
    private int status;
    private String voice;

    public ExpressModel(int id, String code, String date, String date1, String date2, String time1, String time2, int status, String voice) {
        this.id = id;
        this.code = code;
        this.date = date;
        this.date1 = date1;
        this.date2 = date2;
        this.time1 = time1;
        this.time2 = time2;
        this.status = status;
        this.voice = voice;
    }

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public String getDate1() {
        return date1;
    }

    public String getDate2() {
        return date2;
    }

    public String getTime1() {
        return time1;
    }

    public String getTime2() {
        return time2;
    }

    public String getVoice() {
        return voice;
    }
}
