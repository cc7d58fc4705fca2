/*
 * Keeps the picked colour as HSV in mHsv, with mColor as the matching int. Touches set a tracking
 * mode on ACTION_DOWN according to which area they start in, and every move updates hue, or
 * saturation and value, from the position. The colour is rebuilt and the listener is told on each
 * step. onSizeChanged lays out both areas and their fixed gradients, and onDraw renders them from
 * mHsv along with the markers. Drawing and touch both need that layout, because before it the
 * rects are empty.
 */
package com.valdano.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An HSV colour picker: a saturation (left to right) / value (top to bottom) square for the
 * current hue, and a hue bar on its right (red at the top, through yellow, green, cyan, blue and
 * magenta, back to red). Touching or dragging in either picks an opaque colour and tells the
 * listener; {@link #setColor(int)} moves the markers without telling it.
 */
public class ColorPickerViewNew extends View {
    private static final int[] HUE_COLORS = {
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED
    };
    private static final int TRACK_NONE = 0;
    private static final int TRACK_SV = 1;
    private static final int TRACK_HUE = 2;

    /**
     * Hue in degrees, then saturation and value in 0..1; onDraw reads the markers from this array,
     * not from mColor.
     */
    private final float[] mHsv = {0f, 1f, 1f};
    /**
     * Always matches mHsv after a pick; setColor compares against it.
     */
    private int mColor = Color.RED;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mSvRect = new RectF();
    private final RectF mHueRect = new RectF();
    private Shader mHueShader;
    private Shader mValueShader;
    private final float mDensity;
    /**
     * Chosen on ACTION_DOWN and reset on up or cancel, so a drag stays in the area where it began
     * even when the finger crosses into the other one.
     */
    private int mTracking = TRACK_NONE;
    private OnColorChangedListener mOnColorChangedListener;

    public ColorPickerViewNew(Context context) {
        this(context, null);
    }

    public ColorPickerViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(2 * mDensity);
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        mOnColorChangedListener = onColorChangedListener;
    }

    /**
     * Shows the colour; the listener is not called. The colour the view last gave out is kept as
     * is, so its hue survives a round trip through the caller even when it is grey.
     */
    public void setColor(int color) {
        // Example: a drag to saturation 0 at hue 200 makes mColor a grey. Passing that grey back
        // in would make colorToHSV report hue 0 and move the hue marker to the top, but this check
        // keeps hue 200.
        if (color == mColor) {
            return;
        }
        mColor = color;
        Color.colorToHSV(color, mHsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float pad = 4 * mDensity;
        float hueWidth = 24 * mDensity;
        // Example: at 300 by 200 px and density 2, pad is 8 and the bar is 48 wide, so the hue
        // rect is (244, 8, 292, 192) and the square is (8, 8, 220, 192), with a 24 px gap between
        // them.
        mHueRect.set(w - pad - hueWidth, pad, w - pad, h - pad);
        mSvRect.set(pad, pad, mHueRect.left - 3 * pad, h - pad);
        // These gradients depend only on the size, so they are built here; the saturation gradient
        // depends on the hue and is rebuilt in onDraw.
        mHueShader = new LinearGradient(0, mHueRect.top, 0, mHueRect.bottom, HUE_COLORS, null, Shader.TileMode.CLAMP);
        mValueShader = new LinearGradient(0, mSvRect.top, 0, mSvRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A view too narrow for the square after the bar and gaps draws nothing.
        if (mSvRect.width() <= 0 || mSvRect.height() <= 0) {
            return;
        }
        int pureHue = Color.HSVToColor(new float[]{mHsv[0], 1f, 1f});
        // Saturation runs left to right, from white to the pure current hue.
        mPaint.setShader(new LinearGradient(mSvRect.left, 0, mSvRect.right, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP));
        canvas.drawRect(mSvRect, mPaint);
        // Laid over it, a transparent-to-black gradient lowers the value towards the bottom, so
        // the bottom row is black for every hue.
        mPaint.setShader(mValueShader);
        canvas.drawRect(mSvRect, mPaint);
        mPaint.setShader(mHueShader);
        canvas.drawRect(mHueRect, mPaint);
        mPaint.setShader(null);

        // Example with the square above: saturation 0.5 and value 0.25 put the marker at x 8 + 0.5
        // * 212 = 114 and y 8 + 0.75 * 184 = 146.
        float x = mSvRect.left + mHsv[1] * mSvRect.width();
        float y = mSvRect.top + (1f - mHsv[2]) * mSvRect.height();
        float hueY = mHueRect.top + mHsv[0] / 360f * mHueRect.height();
        mMarkerPaint.setColor(Color.BLACK);
        canvas.drawCircle(x, y, 7 * mDensity, mMarkerPaint);
        canvas.drawRect(mHueRect.left - mDensity, hueY - 2 * mDensity, mHueRect.right + mDensity, hueY + 2 * mDensity, mMarkerPaint);
        mMarkerPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, 5 * mDensity, mMarkerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch within 6 dp to the left of the bar still picks hue. Touches in the rest
                // of the gap pick from the square and are clamped to its right edge.
                if (x >= mHueRect.left - mDensity * 6) {
                    mTracking = TRACK_HUE;
                } else if (mSvRect.width() > 0) {
                    mTracking = TRACK_SV;
                } else {
                    // Returning false on ACTION_DOWN means no further events of that gesture
                    // arrive.
                    return false;
                }
                pick(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                pick(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = TRACK_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void pick(float x, float y) {
        if (mTracking == TRACK_HUE) {
            // Example: y halfway down the bar gives 180 degrees. The bottom edge would give 360,
            // which the cap holds at 359.9 so the hue stays within 0 to below 360.
            mHsv[0] = Math.min(clamp((y - mHueRect.top) / mHueRect.height()) * 360f, 359.9f);
        } else if (mTracking == TRACK_SV) {
            mHsv[1] = clamp((x - mSvRect.left) / mSvRect.width());
            // Clamping pins drags outside the square to its edges; value is flipped, so the top is
            // 1.
            mHsv[2] = 1f - clamp((y - mSvRect.top) / mSvRect.height());
        } else {
            return;
        }
        // HSVToColor yields an opaque colour. mColor is set before the listener runs, so a
        // listener that hands the same colour back to setColor hits its early return.
        mColor = Color.HSVToColor(mHsv);
        invalidate();
        if (mOnColorChangedListener != null) {
            mOnColorChangedListener.onColorChanged(mColor);
        }
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }
}
