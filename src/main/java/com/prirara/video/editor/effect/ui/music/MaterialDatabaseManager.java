/*
 * Keeps one lazily created Room database named appmaterial for the whole process. It is built with
 * a migration from schema version 1 to 2, so databases at version 1 open instead of failing the
 * version check. getInstance creates the manager with double-checked locking. close shuts the
 * database and drops the singleton, so the next getInstance builds a fresh one.
 */
package com.prirara.video.editor.effect.ui.music;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class MaterialDatabaseManager {

    private static MaterialDatabaseManager instance;
    private MVMaterialDatabase database;

    private MaterialDatabaseManager(Context context) {
        if (database == null && context != null) {
            RoomDatabase.Builder<MVMaterialDatabase> builder = Room.databaseBuilder(context, MVMaterialDatabase.class, "appmaterial");
            builder.addMigrations(migration);
            database = (MVMaterialDatabase) builder.build();
        }
    }

    // Schema version 1 to 2 needs no changes
    private static Migration migration = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    };

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static MaterialDatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MaterialDatabaseManager.class) {
                if (instance == null) {
                    instance = new MaterialDatabaseManager(context);
                }
            }
        }
        return instance;
    }

    public void close() {
        if (database != null) {
            database.close();
        }
        database = null;
        instance = null;
    }

    public MVMaterialDatabase getDatabase() {
        return database;
    }
}
