/*
 * Plugs Glide into PictureSelector's ImageEngine through one shared instance. The plain, grid and
 * folder loads each build a single Glide request straight into the ImageView. The preview load
 * decodes a bitmap, reports loading start and end to the optional callback, and then shows the
 * picture in exactly one of two views. It picks the zoomable subsampling view when
 * MediaUtils.isLongImg judges the size long, and the plain ImageView otherwise.
 */
package com.melladex.textaddsticker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image loading, done by Glide.
 */
public class GlideEngine implements ImageEngine {

    /**
     * Shared by every createGlideEngine caller; the engine keeps no per-load state.
     */
    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * The first call creates the engine under the class lock, and each later call returns that
     * same object without locking.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Lets Glide pick the decode type and size from the view.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Preview: a long picture goes to the subsampling view (zoomable), any other to the image view.
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView,
                          final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
        // The custom target replaces Glide's own resource handling, so the bitmap is placed in the
        // view by the code below.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (callback != null) callback.onShowLoading();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) callback.onHideLoading();
            }

            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // Loading is hidden before the null check so that the spinner still goes away when
                // the resource is null.
                if (callback != null) callback.onHideLoading();
                if (resource == null) return;
                // False whenever longImageView is null, so without a subsampling view every
                // picture goes to the plain ImageView.
                boolean longImg = longImageView != null
                        && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                // Exactly one of the two views is left visible, which keeps a previous long
                // picture from showing behind a normal one.
                if (longImageView != null) longImageView.setVisibility(longImg ? View.VISIBLE : View.GONE);
                imageView.setVisibility(longImg ? View.GONE : View.VISIBLE);
                if (longImg) {
                    longImageView.setQuickScaleEnabled(true);
                    longImageView.setZoomEnabled(true);
                    longImageView.setDoubleTapZoomDuration(100);
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    longImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                    // The long view gets the bitmap through ImageSource.cachedBitmap together with
                    // a fresh ImageViewState, so it does not keep the previous picture's zoom or
                    // position.
                    longImageView.setImage(ImageSource.cachedBitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
                } else {
                    imageView.setImageBitmap(resource);
                }
            }
        });
    }

    /**
     * Album cover: a small rounded square.
     */
    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // The 180 by 180 target scaled by 0.5 is decoded at 90 by 90 px, centre-cropped to a
        // square, and then given 8 px corners.
        Glide.with(context).asBitmap().load(url).override(180, 180).sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8)).into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Fixed 200 by 200 px target, centre-cropped, which keeps grid cells uniform.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}
