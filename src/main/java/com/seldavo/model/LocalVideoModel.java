/*
 * Holds one local video record as plain fields; it has only setters, so it is filled field by
 * field and nothing in this class reads it back.
 */
package com.seldavo.model;

/**
 * One row of DBAdapter's local_videos table.
 */
public class LocalVideoModel {
    /**
     * Both ints start at 0 and every string at null, since no constructor sets them.
     */
    private int key_auto_id, key_video_id;
    /**
     * Names and paths are stored exactly as passed, with no checks.
     */
    private String key_video_name, key_video_image, key_video_cat_name, key_video_desc, key_video_local_name, key_video_local_path, key_video_server_url;

    public void setKey_auto_id(int key_auto_id) {
        this.key_auto_id = key_auto_id;
    }

    public void setKey_video_id(int key_video_id) {
        this.key_video_id = key_video_id;
    }

    public void setKey_video_name(String key_video_name) {
        this.key_video_name = key_video_name;
    }

    public void setKey_video_image(String key_video_image) {
        this.key_video_image = key_video_image;
    }

    public void setKey_video_cat_name(String key_video_cat_name) {
        this.key_video_cat_name = key_video_cat_name;
    }

    public void setKey_video_desc(String key_video_desc) {
        this.key_video_desc = key_video_desc;
    }

    public void setKey_video_local_name(String key_video_local_name) {
        this.key_video_local_name = key_video_local_name;
    }

    public void setKey_video_local_path(String key_video_local_path) {
        this.key_video_local_path = key_video_local_path;
    }

    public void setKey_video_server_url(String key_video_server_url) {
        this.key_video_server_url = key_video_server_url;
    }
}
