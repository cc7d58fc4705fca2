package com.melladex.textaddsticker.bean;

import android.graphics.RectF;

/**
 * One picture of a stitch: its path, displayed size, the size it takes in the output and the part
 * of it that is kept. The kept part defaults to the whole picture (top 0, bottom 1, no offsets, not
 * clipped) with no border.
 */
public class PuzzleBean {
    private String imagePath;
    private String originalPath;
    private int bitmapWidth;
    private int bitmapHeight;
    private int outputWidth;
    private int outputHeight;
    private int borderWidth;
    private int borderColor;
    /** Kept rows as fractions of the height (vertical stitch). */
    private float topPosition = 0f;
    private float bottomPosition = 1f;
    /** Kept columns (horizontal stitch), in show-rect units. */
    private float leftOffset;
    private float topOffset;
    private float rightOffset;
    private float bottomOffset;
    private RectF showRect;
    private RectF originalShowRect;
    private boolean cliped;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public float getTopPosition() {
        return topPosition;
    }

    public float getBottomPosition() {
        return bottomPosition;
    }

    public float getLeftOffset() {
        return leftOffset;
    }

    public float getTopOffset() {
        return topOffset;
    }

    public float getRightOffset() {
        return rightOffset;
    }

    public float getBottomOffset() {
        return bottomOffset;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public RectF getOriginalShowRect() {
        return originalShowRect;
    }

    public boolean isCliped() {
        return cliped;
    }
}
