/*
 * A solid-colour drawable that reports the thumbnail dimension as both its intrinsic width and
 * height. Layouts that size by intrinsic bounds therefore give the colour a thumbnail-sized
 * square.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.prirara.video.editor.effect.R;

public class PlaceholderDrawable extends ColorDrawable {
    private Context appContext;


    public PlaceholderDrawable(Context context, int color) {
        super(color);

        // Keeps the application context rather than the caller's, so the drawable does not hold on
        // to an activity.
        appContext = context.getApplicationContext();
    }

    @Override
    public int getIntrinsicHeight() {
        // getDimension returns pixels as a float, and the cast truncates, so 87.5 becomes 87.
        return (int) appContext.getResources().getDimension(R.dimen.thumbnail_image_size);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) appContext.getResources().getDimension(R.dimen.thumbnail_image_size);
    }
}
