package com.prirara.video.editor.effect.effectnew.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageLoader {
    public static void loadImage(String url, ImageView imageView) {
        // The options c() and f() are applied exactly as named. Disk caching uses strategy a.
        RequestOptions requestOptions = new RequestOptions()
                .c()
                .priority(Priority.HIGH)
                .f()
                .diskCacheStrategy(DiskCacheStrategy.a);

        Glide.with(imageView)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }
}
