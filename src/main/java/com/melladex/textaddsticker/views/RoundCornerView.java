/*
 * Shows a bitmap scaled into a rounded rectangle inset from the view's edges, with a yellow stroke
 * border when marked selected. Callers pass the image with setBitmap and toggle the border with
 * setSelected. Each call stores its value and invalidates, and onDraw reads both.
 */
package com.melladex.textaddsticker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.valdano.library.utils.DensityUtils;

public class RoundCornerView extends View {

    private Bitmap mBitmap;

    /**
     * Padding is the inset on every side between the view edge and the image, and radius is the
     * corner radius; both are converted from dp once, at construction.
     */
    private int padding = DensityUtils.dp2px(2);
    private int radius = DensityUtils.dp2px(6);


    private Paint mPaint;
    private Paint mBorderPaint;
    private Context mContext;

    private boolean isSelected;

    public RoundCornerView(Context context) {
        super(context);
        init(context);
    }

    public RoundCornerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundCornerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setDither(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(DensityUtils.dp2px(5));
        mBorderPaint.setColor(Color.parseColor("#F5C539"));
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected =selected;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap){
        mBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = canvas.getWidth(), h = canvas.getHeight();
        final RectF imageRect = new RectF(this.padding, this.padding, w - this.padding, h - this.padding);
        if (this.mBitmap != null) {
            // Drawing into an offscreen layer means SRC_IN sees only this layer's pixels. The
            // opaque rounded rect acts as a mask, so the bitmap survives only inside it. Its green
            // colour never shows; only its coverage matters.
            final int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), this.mPaint, Canvas.ALL_SAVE_FLAG);
            this.mPaint.setColor(Color.GREEN);
            canvas.drawRoundRect(imageRect, this.radius, this.radius, this.mPaint);
            this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(this.mBitmap, null, imageRect, this.mPaint);
            // Resetting the xfermode lets the paint's next use start with normal compositing;
            // restoreToCount then composites the masked image onto the view.
            this.mPaint.setXfermode(null);
            canvas.restoreToCount(sc);

            // The border is drawn after the layer is restored, so the stroke is not clipped by the
            // mask. While no bitmap is set, nothing is drawn, border included.
            if (isSelected){
                canvas.drawRoundRect(imageRect, radius, radius, mBorderPaint);
            }

        }
    }
}
