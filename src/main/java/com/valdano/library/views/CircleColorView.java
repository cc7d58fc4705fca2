/*
 * onDraw fills a circle fitted to the smaller side of the view, then strokes the rim on the same
 * circle. setCustomColor changes only the fill.
 */
package com.valdano.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round colour swatch with a thin grey rim, so that white still shows on white.
 */
public class CircleColorView extends View {
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint.setColor(Color.WHITE);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setColor(Color.LTGRAY);
        // A rim one dp wide, in pixels.
        mRimPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setCustomColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the full stroke width so the stroke, which is centred on the circle, stays
        // inside the bounds: a 100 by 80 px view at density 2 gives cx 50, cy 40 and a radius of
        // 38.
        float radius = Math.min(cx, cy) - mRimPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, mFillPaint);
        // Drawn after the fill, so the rim lies on top of it.
        canvas.drawCircle(cx, cy, radius, mRimPaint);
    }
}
