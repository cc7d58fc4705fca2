/*
 * Holds a crop rectangle together with a width and height, plus width and height scale factors
 * when the longer constructor is used; the shorter constructor leaves both scales at 0. The
 * rectangle is stored as passed, not copied.
 */
package com.melladex.textaddsticker.model.clip;

import android.graphics.RectF;

public class CropParamsBean {
    public RectF mCropRect;
    public int width;
    public int height;

    /**
     * 原图宽/裁切宽
     */
    public float widthScale;
    public float heightScale;

    public CropParamsBean(RectF cropRect, int width, int height) {
        mCropRect = cropRect;
        this.width = width;
        this.height = height;
    }

    public CropParamsBean(RectF cropRect, int width, int height, float widthScale, float heightScale) {
        mCropRect = cropRect;
        this.width = width;
        this.height = height;
        this.widthScale = widthScale;
        this.heightScale = heightScale;
    }
}
