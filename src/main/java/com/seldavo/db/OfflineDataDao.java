/*
 * Declares the Room queries on the OfflineVideo table, most of them keyed by fetchId. They insert
 * or replace whole rows, update download status and progress, delete by several filters, and read
 * either rows or single values.
 */
package com.seldavo.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.seldavo.model.OfflineVideoBean;

import java.util.List;

@Dao
public interface OfflineDataDao {

    /**
     * REPLACE deletes any existing row with the same primary key before inserting, so re-inserting
     * a bean whose id already exists overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertVideoData(OfflineVideoBean offlineVideoBean);

    @Query("UPDATE OfflineVideo SET DownloadStatus =:downloadStatus WHERE fetchId =:fetchId")
    void updateDownloadStatus(int fetchId, int downloadStatus);

    @Query("UPDATE OfflineVideo SET Progress = :Progress WHERE fetchId =:fetchId")
    void updateProgress(int fetchId, int Progress);

    @Query("delete from OfflineVideo")
    void deleteAllOfflineVideoData();

    @Query("delete from OfflineVideo where fetchId = :fetchId")
    void deleteVideoData(int fetchId);

    @Query("delete from OfflineVideo where VideoTitle =:videoTitle")
    void deleteVideoDataFromName(String videoTitle);

    @Query("delete from OfflineVideo where DownloadStatus = :downloadStatus")
    void deleteErrorVideoData(int downloadStatus);

    @Query("select * from OfflineVideo")
    List<OfflineVideoBean> getAllVideoData();

    /**
     * Returns an empty list when no row has this package id.
     */
    @Query("select * from OfflineVideo where PackageId =:packageId")
    List<OfflineVideoBean> getVideoListFromPackageId(int packageId);

    @Query("select Progress from OfflineVideo where fetchId =:fetchId")
    int getDownloadProgress(int fetchId);

    @Query("select DownloadStatus from OfflineVideo where fetchId =:fetchId")
    int getDownloadVideoStatus(int fetchId);

    /**
     * Changes every row whose status is currently 2 to the given status, whatever its fetchId.
     */
    @Query("UPDATE OfflineVideo SET DownloadStatus =:downloadStatus WHERE DownloadStatus =2")
    void updateResumeDownloadToPause(int fetchId, int downloadStatus);
}
