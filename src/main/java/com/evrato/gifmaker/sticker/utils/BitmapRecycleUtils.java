package com.evrato.gifmaker.sticker.utils;

import android.graphics.Bitmap;

/**
 * Frees bitmaps the stickers no longer draw.
 */
public class BitmapRecycleUtils {

    /**
     * Recycles the bitmap; null or already recycled bitmaps are skipped.
     */
    public static void recyle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
