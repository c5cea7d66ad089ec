package com.dordelin.almas.models;

public class OrderModel {

    private int id;
    private String code;
    private String date;
    private String date1;
    private String date2;
    private String price;
    private String json;

    public OrderModel(int id, String code, String date, String date1, String date2, String price, String json) {
        this.id = id;
        this.code = code;
        this.date = date;
        this.date1 = date1;
        this.date2 = date2;
        this.price = price;
        this.json = json;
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

    public String getPrice() {
        return price;
    }

    public String getJson() {
        return json;
    }
}
