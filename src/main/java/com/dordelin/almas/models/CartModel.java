package com.dordelin.almas.models;

import java.util.ArrayList;

public class CartModel {

    private int id;
    private String title;
    private String image;
    private ArrayList<WorkModel> works;
    private String image1;
    private String image2;
    private String image3;
    private String image4;

    public CartModel(int id, String title, String image, ArrayList<WorkModel> works, String image1, String image2, String image3, String image4) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.works = works;
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.image4 = image4;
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

    public ArrayList<WorkModel> getWorks() {
        return works;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getImage4() {
        return image4;
    }
}
