// Stand-in for the outside image-edit library's RectUtil (com.xinlan.imageeditlibrary.editimage.utils),
// which no registry serves; written from its callers (dragon/MixView, editimage/view/TextStickerItem and
// the StickerItem stand-in), with only the members they call.
package com.xinlan.imageeditlibrary.editimage.utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtil {

    /**
     * Rotates the point in place by degrees (clockwise on screen) around (centerX, centerY).
     */
    public static void rotatePoint(Point p, float centerX, float centerY, float degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        float dx = p.x - centerX;
        float dy = p.y - centerY;
        p.set((int) Math.round(centerX + dx * cos - dy * sin),
                (int) Math.round(centerY + dx * sin + dy * cos));
    }

    /**
     * Moves the rect so that its centre turns by degrees around (centerX, centerY); its size stays.
     */
    public static void rotateRect(RectF rect, float centerX, float centerY, float degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        float dx = rect.centerX() - centerX;
        float dy = rect.centerY() - centerY;
        float newX = (float) (centerX + dx * cos - dy * sin);
        float newY = (float) (centerY + dx * sin + dy * cos);
        rect.offset(newX - rect.centerX(), newY - rect.centerY());
    }

    /**
     * Scales the rect by scale around its own centre.
     */
    public static void scaleRect(RectF rect, float scale) {
        float halfW = rect.width() * scale / 2;
        float halfH = rect.height() * scale / 2;
        float cx = rect.centerX();
        float cy = rect.centerY();
        rect.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
    }

    /**
     * Stacks addRect below srcRect as one more line: srcRect becomes as wide as the wider of the two
     * and grows by the line's height (at least charMinHeight) plus padding.
     */
    public static void rectAddV(Rect srcRect, Rect addRect, int padding, int charMinHeight) {
        int width = Math.max(srcRect.width(), addRect.width());
        int lineHeight = Math.max(addRect.height(), charMinHeight);
        srcRect.right = srcRect.left + width;
        srcRect.bottom += lineHeight + padding;
    }
}
