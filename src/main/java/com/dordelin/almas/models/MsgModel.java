package com.dordelin.almas.models;

public class MsgModel {

    private String title;
    private String date;
    private String msg;
    private String image;

    public MsgModel(String title, String date, String msg, String image) {
        this.title = title;
        this.date = date;
        this.msg = msg;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getMsg() {
        return msg;
    }

    public String getImage() {
        return image;
    }
}
