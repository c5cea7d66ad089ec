package com.dordelin.almas.models;

public class CategoryModel {

    private int id;
    private String title;
    private String image;
    private String services;

    public CategoryModel(int id, String title, String image, String services) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.services = services;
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

    public String getServices() {
        return services;
    }
}
