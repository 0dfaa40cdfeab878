/*
 * Holds one course video entry: id, category name, title, description, video link, image, price
 * and subscription flag. Title, description and video link can be set but not read back; the rest
 * have both accessors. Price is kept as text and parsed only when SubscriptionsActivity shows it.
 */
package com.seldavo.model;

import java.io.Serializable;

/**
 * Serializable because DashboardActivity passes it to SubscriptionsActivity as the "model" extra.
 */
public class CourseVideoModel implements Serializable {
    private String video_id, category_name, video_title, video_description, video, image, price;
    /**
     * False until set.
     */
    private boolean is_subscription;

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    public void setVideo_description(String video_description) {
        this.video_description = video_description;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * A value that is not a number makes Double.parseDouble in SubscriptionsActivity throw.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isIs_subscription() {
        return is_subscription;
    }

    public void setIs_subscription(boolean is_subscription) {
        this.is_subscription = is_subscription;
    }
}
