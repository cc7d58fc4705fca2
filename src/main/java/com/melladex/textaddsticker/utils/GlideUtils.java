/*
 * Loads a path into an ImageView through one shared instance, with all sizing and transformations
 * supplied by the caller's RequestOptions.
 */
package com.melladex.textaddsticker.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide loads with caller-given options.
 */
public class GlideUtils {
    private static final GlideUtils INSTANCE = new GlideUtils();

    private GlideUtils() {
    }

    public static GlideUtils getInstance() {
        return INSTANCE;
    }

    public void loadCustomImage(Context context, String path, ImageView imageView, RequestOptions options) {
        // The options are applied to the whole request before the target is set.
        Glide.with(context).load(path).apply(options).into(imageView);
    }
}
