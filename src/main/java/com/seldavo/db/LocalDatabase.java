/*
 * Declares the Room database that holds OfflineVideoBean rows at schema version 2 and hands out
 * one shared instance through getDatabase.
 */
package com.seldavo.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.seldavo.model.OfflineVideoBean;

@Database(entities = {OfflineVideoBean.class}, version = 2, exportSchema = false)
public abstract class LocalDatabase extends RoomDatabase {
    public abstract OfflineDataDao offlineDbo();

    // Upgrades version 1 files to version 2 by adding two nullable TEXT columns, which keeps the
    // existing rows.
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE 'OfflineVideo' ADD COLUMN 'Description' TEXT");
            database.execSQL("ALTER TABLE 'OfflineVideo' ADD COLUMN 'Image' TEXT");
        }
    };

    private static LocalDatabase INSTANCE;

    //singleton instance
    public static LocalDatabase getDatabase(final Context context) {
        // Double-checked locking builds the instance once; later calls return it without taking
        // the lock.
        if (INSTANCE == null) {
            synchronized (LocalDatabase.class) {
                if (INSTANCE == null) {
                    // allowMainThreadQueries lets DAO calls run on the UI thread. Any version jump
                    // without a registered migration drops and rebuilds the tables, losing their
                    // rows.
                    INSTANCE = Room.databaseBuilder(context,
                            LocalDatabase.class, "SeldaVoDataBase")
                            .allowMainThreadQueries()
                            .addMigrations(MIGRATION_1_2)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
