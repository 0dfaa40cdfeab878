/*
 * Holds one notification's title, message and optional image, with a getter and setter for each.
 */
package com.seldavo.model;

/**
 * Filled by Gson from get_notification rows, so the field names are the JSON keys.
 */
public class NotificationListModel {
    private String title, message, image_url;
    /**
     * False when the key is missing, as Gson leaves the primitive at its default.
     */
    private boolean is_image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Null when the key is absent from the JSON.
     */
    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public boolean isIs_image() {
        return is_image;
    }

    public void setIs_image(boolean is_image) {
        this.is_image = is_image;
    }
}
