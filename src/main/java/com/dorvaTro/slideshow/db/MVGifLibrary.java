/*
 * Prepares the GIF database at start-up through the shared helper.
 */
package com.dorvaTro.slideshow.db;

import android.content.Context;

/**
 * The GIF sticker library: init opens its database once, so the GIF tools find it ready.
 */
public class MVGifLibrary {

    public static void init(Context context) {
        // The first call to getWritableDatabase runs onCreate, which creates the table.
        MVGifSQLiteDBHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
    }
}
