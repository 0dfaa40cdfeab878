/*
 * Supplies the concrete RoomDatabase for LocalDatabase. createOpenHelper wires a RoomOpenHelper
 * whose delegate creates the OfflineVideo table and drops it during a destructive migration. The
 * delegate also passes lifecycle events to registered callbacks and checks the on-disk schema
 * against the expected one. createInvalidationTracker lets Room observe changes to OfflineVideo,
 * and offlineDbo lazily creates one OfflineDataDao bound to this database. The create statement,
 * the expected columns and the identity hash must all agree, because any mismatch makes opening
 * fail.
 */
package com.seldavo.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocalDatabase_Impl extends LocalDatabase {
  /**
   * Declared volatile so that the instance written inside the synchronized block in offlineDbo is
   * visible to threads that read it without locking.
   */
  private volatile OfflineDataDao _offlineDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 2 matches the @Database version. RoomOpenHelper decides from it whether to
    // run migrations or the create path.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column nullability here must match onValidateSchema: the TEXT columns allow null, the
        // INTEGER ones are NOT NULL, and id is the autoincrement key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineVideo` (`VideoPath` TEXT, `VideoTitle` TEXT, `DownloadStatus` INTEGER NOT NULL, `fetchId` INTEGER NOT NULL, `Progress` INTEGER NOT NULL, `PackageId` INTEGER NOT NULL, `Description` TEXT, `Image` TEXT, `VideoId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity hash so that a later open can compare it with the hash passed to
        // RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7e9f71a1b30f5e8abe3b6f1dd1d9cccc')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when a destructive migration rebuilds the database; callbacks are notified after
        // the table is dropped.
        _db.execSQL("DROP TABLE IF EXISTS `OfflineVideo`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened handle for RoomDatabase and starts change tracking before any user
        // callback sees the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before a migration changes the schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of OfflineVideo: ten columns, with only id marked as primary key position
        // 1, and the boolean is the not-null flag. Description and Image are nullable, which
        // matches what MIGRATION_1_2 adds, so a migrated version 1 table passes this check.
        final HashMap<String, TableInfo.Column> _columnsOfflineVideo = new HashMap<String, TableInfo.Column>(10);
        _columnsOfflineVideo.put("VideoPath", new TableInfo.Column("VideoPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineVideo.put("VideoTitle", new TableInfo.Column("VideoTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineVideo.put("DownloadStatus", new TableInfo.Column("DownloadStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineVideo.put("fetchId", new TableInfo.Column("fetchId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineVideo.put("Progress", new TableInfo.Column("Progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineVideo.put("PackageId", new TableInfo.Column("PackageId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineVideo.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineVideo.put("Image", new TableInfo.Column("Image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineVideo.put("VideoId", new TableInfo.Column("VideoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineVideo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineVideo = new TableInfo("OfflineVideo", _columnsOfflineVideo, _foreignKeysOfflineVideo, _indicesOfflineVideo);
        // Reads the actual columns, keys and indices from the open database. Any difference gives
        // an invalid result whose message lists both shapes, and the open fails with that message.
        final TableInfo _existingOfflineVideo = TableInfo.read(_db, "OfflineVideo");
        if (! _infoOfflineVideo.equals(_existingOfflineVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineVideo(com.seldavo.model.OfflineVideoBean).\n"
                  + " Expected:\n" + _infoOfflineVideo + "\n"
                  + " Found:\n" + _existingOfflineVideo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7e9f71a1b30f5e8abe3b6f1dd1d9cccc", "30f6b957131f665190b15a2198807248");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only OfflineVideo is observed; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "OfflineVideo");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The delete runs in a transaction so that it is all-or-nothing. The checkpoint and VACUUM
    // afterwards shrink the file. VACUUM is skipped while an outer transaction is still open,
    // because SQLite refuses to run it inside one.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `OfflineVideo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO to its converter list so Room can check that every required converter was
    // supplied.
    _typeConvertersMap.put(OfflineDataDao.class, OfflineDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations; MIGRATION_1_2 is the only upgrade path.
    return Arrays.asList();
  }

  @Override
  public OfflineDataDao offlineDbo() {
    // Fast path without locking. The synchronized block checks again, so at most one DAO is
    // created even when calls arrive concurrently.
    if (_offlineDataDao != null) {
      return _offlineDataDao;
    } else {
      synchronized(this) {
        if(_offlineDataDao == null) {
          _offlineDataDao = new OfflineDataDao_Impl(this);
        }
        return _offlineDataDao;
      }
    }
  }
}
