/*
 * Concrete Room database at schema version 1 holding two tables, MVStickerEntity and
 * MVMusicEntity. The delegate built in createOpenHelper creates the tables and stores the identity
 * hash in room_master_table. It checks the columns on disk against the expected TableInfo and
 * forwards create and open events to registered callbacks. The invalidation tracker is given the
 * same two table names. Each DAO getter builds its DAO once, on first use, and returns that
 * instance to every later caller on any thread.
 */
package com.prirara.video.editor.effect.ui.music;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.prirara.video.editor.effect.data.StickerDao;
import com.prirara.video.editor.effect.data.StickerDaoImpl;
import com.prirara.video.editor.effect.ui.music.model.MusicDao;
import com.prirara.video.editor.effect.ui.music.model.MusicDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class MVMaterialDatabase_Impl extends MVMaterialDatabase {
    /**
     * Volatile, so a thread that reads the field as non-null outside the lock sees a fully
     * constructed instance.
     */
    private volatile StickerDao stickerDao;

    private volatile MusicDao musicDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The tracker only reports changes to the tables named here, so these names must match the
        // CREATE statements below.
        return new InvalidationTracker(this, "MVStickerEntity", "MVMusicEntity");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 is the schema version. The first hash string is the identity hash that is also
        // written into room_master_table below, and the two copies must stay equal; the second
        // string is the legacy hash.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // Column lists here must match the TableInfo checks in validateMigration, or validation throws on
                // every fresh install.
                database.execSQL("CREATE TABLE IF NOT EXISTS `MVStickerEntity` (`path` TEXT, `icon` TEXT, `uid` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`uid`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `MVMusicEntity` (`path` TEXT, `icon` TEXT, `uid` TEXT NOT NULL, `name` TEXT, `netPath` TEXT, PRIMARY KEY(`uid`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row under this id, so running creation again
                // overwrites the stored hash instead of failing on the primary key.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"fc79893683433100eca2ffcb2c5d47dd\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                // Only the two entity tables are dropped and room_master_table is kept; a later
                // createAllTables copes with this through IF NOT EXISTS and INSERT OR REPLACE.
                database.execSQL("DROP TABLE IF EXISTS `MVStickerEntity`");
                database.execSQL("DROP TABLE IF EXISTS `MVMusicEntity`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase database) {
                // mCallbacks is null when no callbacks were registered; otherwise each callback
                // gets onCreate in list order.
                if (MVMaterialDatabase_Impl.this.mCallbacks != null) {
                    int size = MVMaterialDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) MVMaterialDatabase_Impl.this.mCallbacks.get(i)).onCreate(database);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // The field must be set before the tracker is initialised and before callbacks fire, so they see an
                // open database.
                MVMaterialDatabase_Impl.this.mDatabase = database;
                MVMaterialDatabase_Impl.this.internalInitInvalidationTracker(database);
                if (MVMaterialDatabase_Impl.this.mCallbacks != null) {
                    int size = MVMaterialDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) MVMaterialDatabase_Impl.this.mCallbacks.get(i)).onOpen(database);
                    }
                }
            }

            // Verifies that the tables on disk match the expected schema.
            @Override
            protected void validateMigration(SupportSQLiteDatabase database) {
                // Each Column takes a name, an SQL type, a not-null flag and a primary-key
                // position. uid is the only NOT NULL column and sits at key position 1, matching
                // PRIMARY KEY(`uid`); 0 marks a non-key column.
                HashMap<String, TableInfo.Column> hashMap = new HashMap<>(4);
                hashMap.put("path", new TableInfo.Column("path", "TEXT", false, 0));
                hashMap.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
                hashMap.put("uid", new TableInfo.Column("uid", "TEXT", true, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                // Neither table has foreign keys or indices, so empty sets are expected, and an
                // extra index on disk would make equals fail.
                HashSet<TableInfo.ForeignKey> hashSet = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet2 = new HashSet<>(0);
                TableInfo stickerInfo = new TableInfo("MVStickerEntity", hashMap, hashSet, hashSet2);
                TableInfo existingStickerInfo = TableInfo.read(database, "MVStickerEntity");
                // TableInfo.read loads the live schema, and any difference in columns, types,
                // nullability or key position throws with both forms printed. The sticker table is
                // checked first, so a sticker mismatch stops before the music table is checked.
                if (!stickerInfo.equals(existingStickerInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle MVStickerEntity(com.prirara.video.editor.effect.entitys.MVStickerEntity).\n Expected:\n" + stickerInfo + "\n Found:\n" + existingStickerInfo);
                }
                HashMap<String, TableInfo.Column> hashMap2 = new HashMap<>(5);
                hashMap2.put("path", new TableInfo.Column("path", "TEXT", false, 0));
                hashMap2.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
                hashMap2.put("uid", new TableInfo.Column("uid", "TEXT", true, 1));
                hashMap2.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                hashMap2.put("netPath", new TableInfo.Column("netPath", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> hashSet3 = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet4 = new HashSet<>(0);
                TableInfo musicInfo = new TableInfo("MVMusicEntity", hashMap2, hashSet3, hashSet4);
                TableInfo existingMusicInfo = TableInfo.read(database, "MVMusicEntity");
                if (!musicInfo.equals(existingMusicInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle MVMusicEntity(com.prirara.video.editor.effect.ui.music.bean.MVMusicEntity).\n Expected:\n" + musicInfo + "\n Found:\n" + existingMusicInfo);
                }
            }
        }, "fc79893683433100eca2ffcb2c5d47dd", "5fafe36c459791cfea1465a03f90e07a");
        // The RoomOpenHelper is set as the SQLite callback, so opening the file drives
        // createAllTables, validation and onOpen above; the configured factory decides which
        // concrete helper is built.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelper);
        SupportSQLiteOpenHelper.Configuration helperConfiguration = builder.build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    /**
     * Empties both tables in one transaction.
     */
    @Override
    public void clearAllTables() {
        // Rejects calls made on the main thread before any database work starts.
        super.assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            database.execSQL("DELETE FROM `MVStickerEntity`");
            database.execSQL("DELETE FROM `MVMusicEntity`");
            // Reached only if both deletes succeed; otherwise endTransaction in finally rolls
            // back, so neither table is left half cleared.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public StickerDao getStickerDao() {
        StickerDao stickerDao2;
        // Fast path that skips locking once the DAO exists.
        if (this.stickerDao != null) {
            return this.stickerDao;
        }
        synchronized (this) {
            // Checked again under the lock because another thread may have built the DAO between
            // the first check and taking the monitor, which keeps it to one instance per database.
            if (this.stickerDao == null) {
                this.stickerDao = new StickerDaoImpl(this);
            }
            stickerDao2 = this.stickerDao;
        }
        return stickerDao2;
    }

    @Override
    public MusicDao getMusicDao() {
        MusicDao musicDao2;
        // Same double-checked pattern as getStickerDao, guarded by the same monitor.
        if (this.musicDao != null) {
            return this.musicDao;
        }
        synchronized (this) {
            if (this.musicDao == null) {
                this.musicDao = new MusicDaoImpl(this);
            }
            musicDao2 = this.musicDao;
        }
        return musicDao2;
    }
}
