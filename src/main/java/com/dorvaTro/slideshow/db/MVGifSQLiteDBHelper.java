/*
 * Keeps one process-wide SQLite helper, at version 1, for the GIF table. saveOnlineGif writes one
 * row, keyed by title. Notifying is a separate call, so callers decide when watchers hear of a
 * change, for example once after a whole list.
 */
package com.dorvaTro.slideshow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The GIF sticker database: table Gif_ResourceInfo holds one row per GIF, online ones with their
 * category (_group) and downloaded ones with their file (_data). Readers watch
 * SYNC_ONLINE_GIF_SIGNAL_URI, which is notified when the online list was written.
 */
public class MVGifSQLiteDBHelper extends SQLiteOpenHelper {
    public static final String TABLE = "Gif_ResourceInfo";
    public static final Uri SYNC_ONLINE_GIF_SIGNAL_URI =
            Uri.parse("content://com.prirara.video.editor.effect.gif/sync_online_gif");
    private static final String DB_NAME = "gif_resource.db";
    /**
     * Created lazily and shared; getInstance is synchronized, so two threads cannot build two
     * helpers.
     */
    private static MVGifSQLiteDBHelper instance;
    private final Context context;

    private MVGifSQLiteDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public static synchronized MVGifSQLiteDBHelper getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton never keeps an activity alive.
            instance = new MVGifSQLiteDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New rows default to download_state 2, file_type 1, valid 1 and group_sort 0. Title has
        // no unique constraint, so only the lookup in saveOnlineGif keeps titles apart.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT,"
                + " url TEXT, icon_url TEXT, download_state INTEGER DEFAULT 2, file_type INTEGER DEFAULT 1,"
                + " _group TEXT, image_url TEXT, valid INTEGER DEFAULT 1, group_sort INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes one online GIF: a row with the same title is updated (its download state and file are
     * kept), else a new row is added as not downloaded.
     */
    public void saveOnlineGif(String title, String url, String iconUrl, String group, int groupSort) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("icon_url", iconUrl);
        // image_url gets the same value as url.
        values.put("image_url", url);
        values.put("_group", group);
        values.put("group_sort", groupSort);
        values.put("valid", 1);
        // The lookup by title decides between update and insert, and the try closes the cursor
        // before either write.
        try (Cursor c = db.query(TABLE, new String[]{"_id"}, "title=?", new String[]{title}, null, null, null)) {
            if (c.getCount() > 0) {
                // Updates every row with this title and leaves download_state, file_type and _data
                // as they were.
                db.update(TABLE, values, "title=?", new String[]{title});
                return;
            }
        }
        // Only new rows get these values, so a new sync does not reset a GIF that was already
        // downloaded.
        values.put("download_state", 2);
        values.put("file_type", 1);
        db.insert(TABLE, null, values);
    }

    /** Tells the readers of the table that the online list changed. */
    public void notifyOnlineGifsChanged() {
        context.getContentResolver().notifyChange(SYNC_ONLINE_GIF_SIGNAL_URI, null);
    }
}
