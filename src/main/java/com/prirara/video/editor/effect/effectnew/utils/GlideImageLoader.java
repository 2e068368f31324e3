/*
 * Loads a URL into an ImageView through Glide with one fixed set of request options.
 */
package com.prirara.video.editor.effect.effectnew.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageLoader {
    public static void loadImage(String url, ImageView imageView) {
        // Centre-cropped, not animated, cached on disk in every form.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .priority(Priority.HIGH)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // Glide.with(imageView) ties the request to the view's lifecycle, and into replaces any
        // earlier request on the same view.
        Glide.with(imageView)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }
}
