/*
 * Holds a demo video entry with id, category name, title, description, video link and image, as
 * plain strings.
 */
package com.seldavo.model;

public class DemoVideoModel {
    /**
     * Id, title and description can only be set; category name, video link and image can be set
     * and read.
     */
    private String video_id, category_name, video_title, video_description, video, image;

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
}
