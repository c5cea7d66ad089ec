package com.dordelin.almas.models;

public class TopModel {

    private int id;
    private String title;
    private String image;
    private String minPrice;
    private String maxPrice;
    private int discount;
    private String timer;

    public TopModel(int id, String title, String image, String minPrice, String maxPrice, int discount, String timer) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.discount = discount;
        this.timer = timer;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public int getDiscount() {
        return discount;
    }

    public String getTimer() {
        return timer;
    }
}
