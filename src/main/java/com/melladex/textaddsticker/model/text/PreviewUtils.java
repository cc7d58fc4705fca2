/*
 * Renders a single line of text in a given typeface onto a white bitmap sized tightly around it,
 * used as a font preview. The text is drawn at size 128 and centred horizontally. The bitmap is
 * exactly as wide as the measured text and as tall as the font's ascent-to-descent span.
 */
package com.melladex.textaddsticker.model.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * 类说明：字体预览图工具类
 */
public class PreviewUtils {

    /**
     * 简单画一个预览图
     *
     * @param text        要显示的内容
     * @param typeface    显示字体
     */
    public static Bitmap getPreview(String text, Typeface typeface){
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setTypeface(typeface);
        p.setTextSize(128);
        p.setTextAlign(Paint.Align.CENTER);
        float size = p.measureText(text);
        Paint.FontMetricsInt fi = p.getFontMetricsInt();
        // Ascent is negative, so descent - ascent is the full line height.
        int bitmapHeight = (int) Math.abs(fi.descent - fi.ascent);
        Bitmap bitmap = Bitmap.createBitmap((int) size, bitmapHeight,  Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The baseline works out to height minus descent: with ascent -119 and descent 31, height
        // is 150 and y = 75 + 75 - 31 = 119.
        float y = canvas.getHeight() / 2 + ((fi.descent - fi.ascent) / 2) - fi.descent;
        canvas.drawText(text, canvas.getWidth() / 2, y, p);
        canvas.save();
        return bitmap;
    }

    /**
     * Returns the text's tight bounds as {width, height}; taking the max against a fresh zero
     * array leaves them as measured.
     */
    private static float[] getMaxSize(String text, Paint paint){
        float size[] = new float[2];
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0 ,text.length(), bounds);
        size[0] = Math.max(size[0], bounds.width());
        size[1] = Math.max(size[1], bounds.height());
        return size;
    }
}
