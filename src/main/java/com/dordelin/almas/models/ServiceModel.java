package com.dordelin.almas.models;

public class ServiceModel {

    private int id;
    private String title;
    private String image;
    private String minPrice;
    private String maxPrice;
    private String unit;

    public ServiceModel(int id, String title, String image, String minPrice, String maxPrice, String unit) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.unit = unit;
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

    public String getUnit() {
        return unit;
    }
}
