/*
 * Implements the offline-video DAO with raw SQL on the OfflineVideo table. Inserts bind an
 * OfflineVideoBean through an EntityInsertionAdapter; updates and deletes use shared statements
 * built once in the constructor and run by execute, which binds arguments, wraps the call in a
 * transaction and releases the statement. Reads build a RoomSQLiteQuery and either map whole rows
 * in queryBeans or take one int in queryInt. Each data method checks it is not inside a suspending
 * transaction and runs synchronously on the calling thread.
 */
package com.seldavo.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.seldavo.model.OfflineVideoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Written in the form Room 2.4.2 generates for OfflineDataDao. Each query keeps the SQL of its
 * annotation, with the :name parameters as ? bound in the order they appear.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineDataDao_Impl implements OfflineDataDao {
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement for a whole bean.
  private final EntityInsertionAdapter<OfflineVideoBean> __insertionAdapterOfOfflineVideoBean;

  // Each shared statement compiles its SQL once and hands it out through acquire and release;
  // execute gives it back after every use.
  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllOfflineVideoData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteVideoData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteVideoDataFromName;

  private final SharedSQLiteStatement __preparedStmtOfDeleteErrorVideoData;

  private final SharedSQLiteStatement __preparedStmtOfUpdateResumeDownloadToPause;

  public OfflineDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineVideoBean = new EntityInsertionAdapter<OfflineVideoBean>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an unset id (0) into NULL, so SQLite assigns the next id.
        return "INSERT OR REPLACE INTO `OfflineVideo` (`VideoPath`,`VideoTitle`,`DownloadStatus`,`fetchId`,`Progress`,`PackageId`,`Description`,`Image`,`VideoId`,`id`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Indexes follow the column list in createQuery, 1 for VideoPath through 10 for id; strings
      // go through bindText.
      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineVideoBean value) {
        bindText(stmt, 1, value.getVideoPath());
        bindText(stmt, 2, value.getVideoTitle());
        stmt.bindLong(3, value.getDownloadStatus());
        stmt.bindLong(4, value.getFetchId());
        stmt.bindLong(5, value.getProgress());
        stmt.bindLong(6, value.getPackageId());
        bindText(stmt, 7, value.getDescription());
        bindText(stmt, 8, value.getImage());
        stmt.bindLong(9, value.getVideoId());
        // A fresh bean with id 0 meets nullif and gets a new row; a nonzero id replaces the row
        // that has it.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfUpdateDownloadStatus = statement(__db, "UPDATE OfflineVideo SET DownloadStatus =? WHERE fetchId =?");
    this.__preparedStmtOfUpdateProgress = statement(__db, "UPDATE OfflineVideo SET Progress = ? WHERE fetchId =?");
    this.__preparedStmtOfDeleteAllOfflineVideoData = statement(__db, "delete from OfflineVideo");
    this.__preparedStmtOfDeleteVideoData = statement(__db, "delete from OfflineVideo where fetchId = ?");
    this.__preparedStmtOfDeleteVideoDataFromName = statement(__db, "delete from OfflineVideo where VideoTitle =?");
    this.__preparedStmtOfDeleteErrorVideoData = statement(__db, "delete from OfflineVideo where DownloadStatus = ?");
    // Only rows with status 2 change; the 2 is fixed in the SQL, not bound.
    this.__preparedStmtOfUpdateResumeDownloadToPause = statement(__db, "UPDATE OfflineVideo SET DownloadStatus =? WHERE DownloadStatus =2");
  }

  // Wraps a fixed SQL string in an anonymous SharedSQLiteStatement so each query needs no subclass
  // of its own.
  private static SharedSQLiteStatement statement(RoomDatabase __db, final String _query) {
    return new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return _query;
      }
    };
  }

  // Null strings are bound with bindNull so the column stores NULL; other values go through
  // bindString.
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertVideoData(final OfflineVideoBean offlineVideoBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
      // back.
      __insertionAdapterOfOfflineVideoBean.insert(offlineVideoBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Binds the arguments in order to ?1, ?2 ... and runs the statement in a transaction.
  private void execute(SharedSQLiteStatement _shared, Object... _args) {
    __db.assertNotSuspendingTransaction();
    // acquire may return the same compiled statement as before; release in finally hands it back
    // even when the update throws.
    final SupportSQLiteStatement _stmt = _shared.acquire();
    // Binds by position, Integer as long and String as text; with no arguments nothing is bound,
    // which suits delete-all.
    SimpleSQLiteQuery.bind(_stmt, _args);
    __db.beginTransaction();
    try {
      // The affected row count is dropped, so callers cannot tell whether any row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      _shared.release(_stmt);
    }
  }

  @Override
  public void updateDownloadStatus(final int fetchId, final int downloadStatus) {
    // Status first, fetchId second, matching SET then WHERE: updateDownloadStatus(7, 1) marks the
    // row with fetchId 7 as done.
    execute(__preparedStmtOfUpdateDownloadStatus, downloadStatus, fetchId);
  }

  @Override
  public void updateProgress(final int fetchId, final int Progress) {
    // Same order as above, the new progress before the fetchId.
    execute(__preparedStmtOfUpdateProgress, Progress, fetchId);
  }

  @Override
  public void deleteAllOfflineVideoData() {
    // No arguments: clears every row in the table.
    execute(__preparedStmtOfDeleteAllOfflineVideoData);
  }

  @Override
  public void deleteVideoData(final int fetchId) {
    execute(__preparedStmtOfDeleteVideoData, fetchId);
  }

  @Override
  public void deleteVideoDataFromName(final String videoTitle) {
    // Title match is exact and removes every row that shares the title.
    execute(__preparedStmtOfDeleteVideoDataFromName, videoTitle);
  }

  @Override
  public void deleteErrorVideoData(final int downloadStatus) {
    // Deletes all rows in the given status, for example -1 for failed downloads.
    execute(__preparedStmtOfDeleteErrorVideoData, downloadStatus);
  }

  @Override
  public void updateResumeDownloadToPause(final int fetchId, final int downloadStatus) {
    // The query has one parameter; fetchId is not used.
    execute(__preparedStmtOfUpdateResumeDownloadToPause, downloadStatus);
  }

  @Override
  public List<OfflineVideoBean> getAllVideoData() {
    // No ORDER BY, so rows come in whatever order SQLite returns; an empty table gives an empty
    // list.
    final String _sql = "select * from OfflineVideo";
    return queryBeans(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public List<OfflineVideoBean> getVideoListFromPackageId(final int packageId) {
    final String _sql = "select * from OfflineVideo where PackageId =?";
    // The 1 is the argument count; the query object may come from a pool and queryBeans releases
    // it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, packageId);
    return queryBeans(_statement);
  }

  // Shared by both list queries; it expects all ten columns from select * and throws if one is
  // missing.
  private List<OfflineVideoBean> queryBeans(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are found by name once, before the loop, so column order in the table does
      // not matter.
      final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "VideoPath");
      final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "VideoTitle");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "DownloadStatus");
      final int _cursorIndexOfFetchId = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "Progress");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "PackageId");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "Image");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "VideoId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Sized from the row count so the list does not grow while filling.
      final List<OfflineVideoBean> _result = new ArrayList<OfflineVideoBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineVideoBean _item = new OfflineVideoBean();
        _item.setVideoPath(_cursor.isNull(_cursorIndexOfVideoPath) ? null : _cursor.getString(_cursorIndexOfVideoPath));
        _item.setVideoTitle(_cursor.isNull(_cursorIndexOfVideoTitle) ? null : _cursor.getString(_cursorIndexOfVideoTitle));
        // Integer columns use getInt without an isNull check, so a NULL reads as 0.
        _item.setDownloadStatus(_cursor.getInt(_cursorIndexOfDownloadStatus));
        _item.setFetchId(_cursor.getInt(_cursorIndexOfFetchId));
        _item.setProgress(_cursor.getInt(_cursorIndexOfProgress));
        _item.setPackageId(_cursor.getInt(_cursorIndexOfPackageId));
        _item.setDescription(_cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription));
        _item.setImage(_cursor.isNull(_cursorIndexOfImage) ? null : _cursor.getString(_cursorIndexOfImage));
        _item.setVideoId(_cursor.getInt(_cursorIndexOfVideoId));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the query object are released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getDownloadProgress(final int fetchId) {
    final String _sql = "select Progress from OfflineVideo where fetchId =?";
    // Returns 0 when no row has that fetchId, the same as a real 0% progress.
    return queryInt(_sql, fetchId);
  }

  @Override
  public int getDownloadVideoStatus(final int fetchId) {
    final String _sql = "select DownloadStatus from OfflineVideo where fetchId =?";
    // 0 here means no row, since it is not one of the bean's status codes.
    return queryInt(_sql, fetchId);
  }

  // First column of the first row, or 0 when no row matches.
  private int queryInt(final String _sql, final int _arg) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, _arg);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // If several rows share the fetchId, only the first one returned is read.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because the entity needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
