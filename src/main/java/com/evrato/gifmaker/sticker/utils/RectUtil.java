package com.evrato.gifmaker.sticker.utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rect helpers for the sticker items. Angles are in degrees, positive clockwise on screen (as
 * Canvas.rotate and Matrix.postRotate).
 */
public class RectUtil {

    /**
     * Scales the rect about its own centre.
     */
    public static void scaleRect(RectF rect, float scale) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        float halfW = rect.width() * scale / 2;
        float halfH = rect.height() * scale / 2;
        rect.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
    }

    /**
     * Moves the rect so that its centre turns by degree around (cx, cy); its size stays.
     */
    public static void rotateRect(RectF rect, float cx, float cy, float degree) {
        float[] p = rotate(rect.centerX(), rect.centerY(), cx, cy, degree);
        rect.offset(p[0] - rect.centerX(), p[1] - rect.centerY());
    }

    /**
     * Turns the point by degree around (cx, cy), rounding to whole pixels.
     */
    public static void rotatePoint(Point point, float cx, float cy, float degree) {
        float[] p = rotate(point.x, point.y, cx, cy, degree);
        point.set(Math.round(p[0]), Math.round(p[1]));
    }

    /**
     * Stacks addRect under srcRect: srcRect widens to the wider of the two and grows by padding
     * plus addRect's height, at least minHeight.
     */
    public static void rectAddV(Rect srcRect, Rect addRect, int padding, int minHeight) {
        int width = Math.max(srcRect.width(), addRect.width());
        int height = Math.max(addRect.height(), minHeight);
        srcRect.right = srcRect.left + width;
        srcRect.bottom += padding + height;
    }

    private static float[] rotate(float x, float y, float cx, float cy, float degree) {
        double rad = Math.toRadians(degree);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float dx = x - cx;
        float dy = y - cy;
        return new float[]{cx + dx * cos - dy * sin, cy + dx * sin + dy * cos};
    }
}
