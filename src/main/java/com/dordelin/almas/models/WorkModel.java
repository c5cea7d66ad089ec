package com.dordelin.almas.models;

public class WorkModel {

    private int id;
    private String title;
    private int price;
    private String unit;
    private int q;

    public WorkModel(int id, String title, int price, String unit, int q) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.unit = unit;
        this.q = q;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public int getQ() {
        return q;
    }

    public void setQ(int q) {
        this.q = q;
    }
}
