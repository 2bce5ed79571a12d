/*
 * Social-sharing title, description and image address inside the long-link parameters. Gson sends
 * each under its field name and leaves out those that are still null.
 */
package com.huawei.agconnect.applinking.internal.model;

public class SocialParams {
    private String title;
    private String description;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
