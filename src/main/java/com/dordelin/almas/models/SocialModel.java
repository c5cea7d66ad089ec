package com.dordelin.almas.models;

public class SocialModel {

    private String image;
    private String url;

    public SocialModel(String image, String url) {
        this.image = image;
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
