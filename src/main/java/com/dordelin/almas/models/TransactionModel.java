package com.dordelin.almas.models;

public class TransactionModel {

    private int price;
    private String description;
    private String date;

    public TransactionModel(int price, String description, String date) {
        this.price = price;
        this.description = description;
        this.date = date;
    }

    public int getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }
}
