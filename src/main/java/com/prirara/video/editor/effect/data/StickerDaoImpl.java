/*
 * Implements StickerDao on a Room database by hand. getAllStickers runs SELECT * on
 * MVStickerEntity and copies the path, icon, uid and name columns of each row into a new
 * MusicItem. The constructor also builds an insert adapter and a delete-by-uid adapter whose bind
 * methods give the column mapping for writes, but only getAllStickers reaches the database.
 */
package com.prirara.video.editor.effect.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class StickerDaoImpl implements StickerDao {
    private final RoomDatabase database;
    public StickerDaoImpl(RoomDatabase database) {
        this.database = database;
        // The insertion and deletion adapters are built but never kept.
        new EntityInsertionAdapter<MusicItem>(database) {
            // Placeholders 1 to 4 follow the column order of the INSERT, and each null field is
            // bound with bindNull instead of bindString.
            public void bind(SupportSQLiteStatement statement, MusicItem entity) {
                String path = entity.path;
                if (path == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, path);
                }
                String icon = entity.icon;
                if (icon == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, icon);
                }

                String uid = entity.uid;
                if (uid == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, uid);
                }

                String name = entity.name;
                if (name == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, name);
                }

            }

            public String createQuery() {
                // OR ABORT makes a constraint conflict abort the statement with an error instead
                // of replacing or skipping the row.
                return "INSERT OR ABORT INTO `MVStickerEntity`(`path`,`icon`,`uid`,`name`) VALUES (?,?,?,?)";
            }
        };
        new EntityDeletionOrUpdateAdapter<MusicItem>(database) {
            public void bind(SupportSQLiteStatement statement, MusicItem entity) {
                // Only uid is bound, as the single placeholder of the DELETE, so rows are matched
                // by uid alone.
                String uid = entity.uid;
                if (uid == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, uid);
                }

            }

            public String createQuery() {
                return "DELETE FROM `MVStickerEntity` WHERE `uid` = ?";
            }
        };
    }

    public List<MusicItem> getAllStickers() {
        // The query has no bind arguments, hence the count 0; release in the finally block hands
        // the pooled statement back.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM MVStickerEntity", 0);
        Cursor cursor = database.query(statement);

        try {
            // Columns are looked up by name once, so the column order of SELECT * does not matter,
            // and a missing column throws before any row is read.
            int pathIndex = cursor.getColumnIndexOrThrow("path");
            int iconIndex = cursor.getColumnIndexOrThrow("icon");
            int uidIndex = cursor.getColumnIndexOrThrow("uid");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            // Presized to the row count; an empty table yields an empty list, not null.
            List<MusicItem> stickers = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                MusicItem item = new MusicItem();
                item.path = cursor.getString(pathIndex);
                item.icon = cursor.getString(iconIndex);
                item.uid = cursor.getString(uidIndex);
                item.name = cursor.getString(nameIndex);
                stickers.add(item);
            }

            return stickers;
        } finally {
            // The cursor is closed and the statement released even if reading a row throws.
            cursor.close();
            statement.release();
        }
    }
}
