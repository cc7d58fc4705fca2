/*
 * Draws a small aspect-ratio swatch for a ratio picker. A ratio of -1 shows one of two drawable
 * icons stretched to the padded bounds. Any other ratio shows a rounded outline of that shape,
 * centered and filling the padded space along the side the ratio favors. setRatio and setSelected
 * each store their value and redraw, and the selected state switches the outline color or the
 * icon.
 */
package com.melladex.textaddsticker.model.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melladex.textaddsticker.R;

/**
 * 裁切比例控件
 */
public class CropRatioView extends View {
    private Context mContext;
    /**
     * Width over height; -1 draws an icon in place of an outline.
     */
    private float ratio = 1f;// 宽/高
    private Paint mPaint;
    /**
     * Gap in pixels kept on each side of the swatch.
     */
    private int padding = 5;
    private boolean isSelected;

    public CropRatioView(Context context) {
        super(context);
        init(context);
    }

    public CropRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropRatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setDither(true);
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setStrokeWidth(3f);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        this.isSelected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float measuredWidth = canvas.getWidth();
        float measuredHeight = canvas.getHeight();
        if (ratio != -1) {
            float width, height;
            // A square or landscape ratio fills the padded width and derives the height; a
            // portrait ratio fills the padded height. Example: a 100x100 view with padding 5 and
            // ratio 0.75 gives height 90, width 67.5 and left 16.25.
            if (ratio >= 1) {
                // 以w为准
                width = measuredWidth - padding * 2;
                height = width / ratio;
            } else {
                // 以h为准
                height = measuredHeight - padding * 2;
                width = height * ratio;
            }
            float x = (measuredWidth - width) / 2.0f;
            float y = (measuredHeight - height) / 2.0f;
            RectF rectF = new RectF(x, y, x + width, y + height);
            if (isSelected) {
                this.mPaint.setColor(0xff1a1a1a);
            } else {
                this.mPaint.setColor(0xffffffff);
            }
            canvas.drawRoundRect(rectF, 10, 10, this.mPaint);
        } else {
            // The icon is scaled into the padded rectangle whatever its own size.
            RectF rectF = new RectF(padding, padding, measuredWidth - padding, measuredHeight - padding);
            Bitmap bitmap;
            if (isSelected) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_clip_random_selected);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_clip_random_normal);
            }
            canvas.drawBitmap(bitmap, null, rectF, this.mPaint);
        }
    }

}
