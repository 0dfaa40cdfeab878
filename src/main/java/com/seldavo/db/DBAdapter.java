/*
 * Stores downloaded-video records and received notifications in two SQLite tables through a
 * private SQLiteOpenHelper subclass. A caller must call initialize once to build the helper. Each
 * read or delete method then opens the shared db field, runs its statement and closes the helper
 * again. The two insert methods use db as it is, so they need an open() beforehand. Because every
 * self-opening method ends in close(), an insert made after one of them needs a fresh open(). Rows
 * are turned into model objects by looking up each column index by name.
 */
package com.seldavo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldavo.model.LocalVideoModel;
import com.seldavo.model.NotificationListModel;
import com.seldavo.utils.AppConstants;

import java.util.ArrayList;

public class DBAdapter {

    private static final String DATABASE_NAME = "electra_classes";
    /**
     * Raising this number makes the helper call onUpgrade the next time an existing database file
     * is opened.
     */
    private static final int DATABASE_VERSION = 2;

    //tables name
    private static final String TABLE_LOCAL_VIDEO = "local_videos";

    //field names
    private static final String KEY_AUTO_ID = "key_auto_id";
    private static final String KEY_VIDEO_ID = "key_video_id";
    private static final String KEY_VIDEO_NAME = "key_video_name";
    private static final String KEY_VIDEO_IMAGE = "key_video_image";
    private static final String KEY_VIDEO_CAT_NAME = "key_video_cat_name";
    private static final String KEY_VIDEO_DESC = "key_video_desc";
    private static final String KEY_VIDEO_LOCAL_NAME = "key_video_local_name";
    private static final String KEY_VIDEO_LOCAL_PATH = "key_video_local_path";
    private static final String KEY_VIDEO_SERVER_URL = "key_video_server_url";

    private static final String TABLE_NOTIFICATIONS = "table_notifications";
    private static final String NOTI_AI = "noti_ai";
    private static final String NOTI_TITLE = "title";
    private static final String NOTI_MESSAGE = "message";
    private static final String NOTI_IS_IMAGE = "is_image";
    private static final String NOTI_IMG_URL = "image_url";

    /**
     * Both create statements use "if not exists", so onCreate and onUpgrade can run them on a
     * database that already has the tables without an error.
     */
    private static final String CREATE_NOTIFICATION_TABLE = "create table if not exists " + TABLE_NOTIFICATIONS + "(" + NOTI_AI + " INTEGER PRIMARY KEY AUTOINCREMENT," + NOTI_TITLE + " TEXT," + NOTI_MESSAGE + " TEXT, " + NOTI_IS_IMAGE + " INTEGER ," + NOTI_IMG_URL + " TEXT )";
    /**
     * Video id, name and image are NOT NULL, so an insert that passes null for any of them fails
     * and db.insert returns -1.
     */
    private static final String CREATE_TABLE_LOCAL_VIDEO = "create table if not exists " + TABLE_LOCAL_VIDEO + " ( "
            + KEY_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_VIDEO_ID + " INTEGER NOT NULL, "
            + KEY_VIDEO_NAME + " TEXT NOT NULL, "
            + KEY_VIDEO_IMAGE + " TEXT NOT NULL, "
            + KEY_VIDEO_CAT_NAME + " TEXT, "
            + KEY_VIDEO_DESC + " TEXT, "
            + KEY_VIDEO_LOCAL_NAME + " TEXT, "
            + KEY_VIDEO_LOCAL_PATH + " TEXT, "
            + KEY_VIDEO_SERVER_URL + " TEXT );";


    /**
     * Null until initialize runs; open and close both dereference it, so initialize must come
     * first.
     */
    private DatabaseHelper DBHelper = null;
    /**
     * Set by open and shared by every query and insert in this class.
     */
    private SQLiteDatabase db;
    private Context context;

    public void initialize(Context context) {
        this.context = context;
        DBHelper = new DatabaseHelper(this.context);
    }

    /**
     * getWritableDatabase creates the file through onCreate on first use and runs onUpgrade when
     * the stored version is lower than DATABASE_VERSION.
     */
    public void open() throws SQLException {
        db = DBHelper.getWritableDatabase();
    }

    /**
     * Closes the helper's database, but db still refers to the closed handle, so any later use of
     * db needs another open().
     */
    public void close() {
        DBHelper.close();
    }

    //------------------------------------------------------------------
    //-----------------notification db method start---------------------
    //------------------------------------------------------------------
    public long insertNotificationMsg(String notiTitle, String notiMsg, int isImage, String imageUrl) {
        // This method does not call open(), so db must already be open. It returns the new row id,
        // or -1 if the insert fails.
        ContentValues value = new ContentValues();
        value.put(NOTI_TITLE, notiTitle);
        value.put(NOTI_MESSAGE, notiMsg);
        value.put(NOTI_IS_IMAGE, isImage);
        value.put(NOTI_IMG_URL, imageUrl);
        return db.insert(TABLE_NOTIFICATIONS, null, value);
    }

    /**
     * Reads every notification row into a list. An empty table gives an empty list because
     * moveToFirst returns false. The database is closed before the list is returned.
     */
    public ArrayList<NotificationListModel> getAllNotifications() {
        open();
        ArrayList<NotificationListModel> dataset = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NotificationListModel model = new NotificationListModel();
                model.setTitle(cursor.getString(cursor.getColumnIndex(NOTI_TITLE)));
                model.setMessage(cursor.getString(cursor.getColumnIndex(NOTI_MESSAGE)));
                model.setImage_url(cursor.getString(cursor.getColumnIndex(NOTI_IMG_URL)));

                // The flag is stored as an integer, so any non-zero value such as 1 reads back as
                // true and 0 reads back as false.
                int imageCheck = cursor.getInt(cursor.getColumnIndex(NOTI_IS_IMAGE));
                model.setIs_image(imageCheck != 0);

                dataset.add(model);
            } while (cursor.moveToNext());
        }

        cursor.close();
        close();

        return dataset;
    }

    //-----------------------------------------------------
    //-----------------db method start---------------------
    //-----------------------------------------------------
    public long insertDownloadedVideo(int videoID, String video_name, String video_image, String videoCatName, String video_desc, String video_local_name, String vide_local_path, String videoLink) {

        // Like insertNotificationMsg, this relies on db already being open. The eight arguments
        // map one-to-one onto the non-key columns, and SQLite assigns the auto id.
        ContentValues value = new ContentValues();
        value.put(KEY_VIDEO_ID, videoID); // id
        value.put(KEY_VIDEO_NAME, video_name); // name
        value.put(KEY_VIDEO_IMAGE, video_image); // image
        value.put(KEY_VIDEO_CAT_NAME, videoCatName); // category name
        value.put(KEY_VIDEO_DESC, video_desc); // desc
        value.put(KEY_VIDEO_LOCAL_NAME, video_local_name); // local name
        value.put(KEY_VIDEO_LOCAL_PATH, vide_local_path); // local path
        value.put(KEY_VIDEO_SERVER_URL, videoLink); // main server video link

        return db.insert(TABLE_LOCAL_VIDEO, null, value);
    }

    public long emptyAllVideos() {
        open();
        // A null where clause deletes every row. The returned count is the number of rows removed,
        // or 0 for an empty table.
        long deletes = db.delete(TABLE_LOCAL_VIDEO,
                null,
                null);
        close();
        return deletes;
    }

    /**
     * Returns all local video rows newest first by auto id: rows inserted with ids 1, 2 and 3 come
     * back as 3, 2, 1.
     */
    public ArrayList<LocalVideoModel> getListOfCartProduct() {
        open();
        ArrayList<LocalVideoModel> dataset = new ArrayList<>();
        // Select all videos, newest first
        String selectQuery = "SELECT  * FROM " + TABLE_LOCAL_VIDEO + " ORDER BY " + KEY_AUTO_ID + " desc";

        Cursor cursor = db.rawQuery(selectQuery, null);
        LocalVideoModel model;
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                model = new LocalVideoModel();
                model.setKey_auto_id(cursor.getInt(cursor.getColumnIndex(KEY_AUTO_ID)));
                model.setKey_video_cat_name(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_CAT_NAME)));
                model.setKey_video_desc(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_DESC)));
                model.setKey_video_id(cursor.getInt(cursor.getColumnIndex(KEY_VIDEO_ID)));
                model.setKey_video_image(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_IMAGE)));
                model.setKey_video_local_name(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_LOCAL_NAME)));
                model.setKey_video_local_path(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_LOCAL_PATH)));
                model.setKey_video_name(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_NAME)));
                model.setKey_video_server_url(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_SERVER_URL)));

                dataset.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return dataset;
    }

    public String getSingleVideoLink(int videoId) {
        // videoId is an int, so concatenating it gives a plain numeric literal. Descending order
        // with limit 1 picks the most recently inserted row for that id.
        String selectQuery = "SELECT  * FROM " + TABLE_LOCAL_VIDEO + " WHERE " + KEY_VIDEO_ID + " = " + videoId + " ORDER BY " + KEY_AUTO_ID + " desc limit 1";
        // This starting value is what the method returns when no row matches.
        String link = "";
        open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // Joins path and file name with a slash, e.g. path /data/videos and name a.mp4
                    // give /data/videos/a.mp4. The loop runs at most once because of limit 1.
                    link = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_LOCAL_PATH)) + "/" + cursor.getString(cursor.getColumnIndex(KEY_VIDEO_LOCAL_NAME));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        close();
        AppConstants.showLog("Db local v", link);

        return link;
    }

    /**
     * Deletes every row whose video id equals packageId, including duplicates. The value is bound
     * as a query parameter rather than concatenated.
     */
    public void removeFromCart(String packageId) {
        open();
        String[] params = new String[]{packageId};
        db.delete(TABLE_LOCAL_VIDEO,
                KEY_VIDEO_ID + " = ? ",
                params);
        close();
    }

    /**
     * Removes the local_videos table entirely. The helper creates it again only from onCreate or
     * onUpgrade, so video reads and inserts fail until one of those runs.
     */
    public void dropTable() {
        open();
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_LOCAL_VIDEO + "'");
        close();
    }

    //check record are exits or not
    public boolean isAdded(int packageId) {
        // True when at least one row has this video id; moveToFirst returns false on an empty
        // result.
        String selectQuery = "SELECT  * FROM " + TABLE_LOCAL_VIDEO + " WHERE " + KEY_VIDEO_ID + " = " + packageId;
        open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        boolean isPresent = cursor.moveToFirst();
        cursor.close();
        close();
        return isPresent;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created and makes both tables.
            db.execSQL(CREATE_TABLE_LOCAL_VIDEO);
            db.execSQL(CREATE_NOTIFICATION_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading neither drops nor alters tables. It only creates a table that is missing,
            // so existing rows and columns stay unchanged. The following onCreate repeats the same
            // statements, which the if-not-exists clause turns into no-ops.
            db.execSQL(CREATE_TABLE_LOCAL_VIDEO);
            db.execSQL(CREATE_NOTIFICATION_TABLE);
            onCreate(db);

        }

    }
}
