package com.dordelin.almas.models;

public class AddressModel {

    private int id;
    private String title;
    private String address;
    private String phone;
    private double x;
    private double y;

    public AddressModel(int id, String title, String address, String phone, double x, double y) {
        this.id = id;
        this.title = title;
        this.address = address;
        this.phone = phone;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
