/*
 * Maps one OfflineVideo row with plain getters and setters. OfflineDataDao_Impl binds every field
 * into its insert in a fixed column order and fills a fresh bean from each cursor row by column
 * name, so a field added here needs a matching column there. fetchId ties a row to its download
 * for status and progress updates.
 */
package com.seldavo.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One downloaded (or downloading) lesson. The columns match the OfflineVideo table that
 * LocalDatabase_Impl creates. DownloadStatus: 1 done, 2 running, 3 paused, -1 failed.
 */
@Entity(tableName = "OfflineVideo")
public class OfflineVideoBean {
    @ColumnInfo(name = "VideoPath")
    private String videoPath;
    @ColumnInfo(name = "VideoTitle")
    private String videoTitle;
    /**
     * Holds one of the status codes listed above; the DAO changes it by fetchId.
     */
    @ColumnInfo(name = "DownloadStatus")
    private int downloadStatus;
    private int fetchId;
    @ColumnInfo(name = "Progress")
    private int progress;
    /**
     * Used by getVideoListFromPackageId to pick the videos of one package.
     */
    @ColumnInfo(name = "PackageId")
    private int packageId;
    @ColumnInfo(name = "Description")
    private String description;
    @ColumnInfo(name = "Image")
    private String image;
    @ColumnInfo(name = "VideoId")
    private int videoId;
    /**
     * 0 means not saved yet: the insert turns 0 into NULL so SQLite picks the id, while any other
     * value replaces that row.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getFetchId() {
        return fetchId;
    }

    public void setFetchId(int fetchId) {
        this.fetchId = fetchId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
