/*
 * Holds one video from a subscribed course: text fields for id, title, description, video link,
 * image, download URL, size and price, plus flags for downloaded and subscribed. Price and the
 * subscribed flag can only be set; every other field can also be read.
 */
package com.seldavo.model;

public class SubscribedCourseVideoListModel {
    /**
     * video_size is kept as text, so any arithmetic needs parsing first.
     */
    private String video_id, video_title, video_description, video, image, video_download_url, video_size, price;
    /**
     * Both flags are false until set.
     */
    private boolean is_downloaded, is_subscription;

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    public String getVideo_description() {
        return video_description;
    }

    public void setVideo_description(String video_description) {
        this.video_description = video_description;
    }

    public String getVideo() {
        return video;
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

    public String getVideo_download_url() {
        return video_download_url;
    }

    public void setVideo_download_url(String video_download_url) {
        this.video_download_url = video_download_url;
    }

    public String getVideo_size() {
        return video_size;
    }

    public void setVideo_size(String video_size) {
        this.video_size = video_size;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isIs_downloaded() {
        return is_downloaded;
    }

    public void setIs_downloaded(boolean is_downloaded) {
        this.is_downloaded = is_downloaded;
    }

    public void setIs_subscription(boolean is_subscription) {
        this.is_subscription = is_subscription;
    }
}
