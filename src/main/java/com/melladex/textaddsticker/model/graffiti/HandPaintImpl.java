/*
 * Subclasses draw the path with the paint. setWidth keeps the int width and the paint's stroke
 * width in step, while setColor writes straight into the paint, so both settings apply to every
 * later draw that uses it.
 */
package com.melladex.textaddsticker.model.graffiti;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * What the strokes share: an anti-aliased round-ended stroke paint, its width and the path drawn.
 */
public abstract class HandPaintImpl implements HandPaint {
    protected Paint paint;
    protected Path path;
    /**
     * Stays 0 until setWidth is called; the paint's stroke width changes only through setWidth, so
     * the two values always agree.
     */
    protected int width;

    public HandPaintImpl() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
        paint.setStrokeWidth(width);
    }

    @Override
    public void setPath(Path path) {
        this.path = path;
    }

    @Override
    public Path getPath() {
        return path;
    }
}
