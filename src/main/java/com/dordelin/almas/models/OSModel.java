package com.dordelin.almas.models;

public class OSModel {

    private String title;
    private String service;
    private int count;

    public OSModel(String title, String service, int count) {
        this.title = title;
        this.service = service;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public String getService() {
        return service;
    }

    public int getCount() {
        return count;
    }
}
