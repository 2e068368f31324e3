package com.prirara.video.editor.effect.data;

import android.database.Cursor;

import androidx.room.c_2;
import androidx.room.j;
import androidx.room.m;

import b.h.a.f_2;

import com.prirara.video.editor.effect.model.MusicItem;

import java.util.ArrayList;
import java.util.List;

public final class StickerDaoImpl implements StickerDao {
    private final j database;
    public StickerDaoImpl(j database) {
        this.database = database;
        // The insertion and deletion adapters are built but never kept.
        new c_2<MusicItem>(database) {
            // Binds path, icon, uid and name to placeholders 1 to 4, in the column order of the
            // INSERT below; null fields bind SQL NULL.
            public void g(f_2 statement, MusicItem entity) {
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

            // OR ABORT makes a constraint conflict fail this statement instead of replacing the
            // row.
            public String d() {
                return "INSERT OR ABORT INTO `MVStickerEntity`(`path`,`icon`,`uid`,`name`) VALUES (?,?,?,?)";
            }
        };
        new androidx.room.b_2<MusicItem>(database) {
            // uid is the only bound value, so rows are deleted by uid alone.
            public void g(f_2 statement, MusicItem entity) {
                String uid = entity.uid;
                if (uid == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, uid);
                }

            }

            public String d() {
                return "DELETE FROM `MVStickerEntity` WHERE `uid` = ?";
            }
        };
    }

    /**
     * Returns a new list, empty when the table has no rows.
     */
    public List<MusicItem> getAllStickers() {
        m statement = m.d("SELECT * FROM MVStickerEntity", 0);
        Cursor cursor = database.q(statement);

        try {
            // Columns are looked up by name, so the query's column order does not matter; a
            // missing column throws.
            int pathIndex = cursor.getColumnIndexOrThrow("path");
            int iconIndex = cursor.getColumnIndexOrThrow("icon");
            int uidIndex = cursor.getColumnIndexOrThrow("uid");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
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
            cursor.close();
            statement.release();
        }
    }
}
