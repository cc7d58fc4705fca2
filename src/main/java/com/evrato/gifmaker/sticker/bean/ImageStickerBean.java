package com.evrato.gifmaker.sticker.bean;

import android.graphics.Bitmap;

/**
 * Bitmap sticker. getType always returns TYPE_IMAGE.
 */
public class ImageStickerBean implements StickerBean, Cloneable {

    private Bitmap bitmap;

    public ImageStickerBean(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getType() {
        return TYPE_IMAGE;
    }

    @Override
    public void clear() {
        bitmap = null;
    }

    /**
     * The clone holds its own copy of the bitmap, because deleting a sticker recycles its bitmap.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ImageStickerBean clone = (ImageStickerBean) super.clone();
        clone.bitmap = bitmap.copy(bitmap.getConfig(), true);
        return clone;
    }
}
