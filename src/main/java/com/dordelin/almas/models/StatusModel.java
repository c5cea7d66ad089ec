package com.dordelin.almas.models;

public class StatusModel {

    private int id;
    private String title;

    public StatusModel(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
