/*
 * Keeps an editable sticker's place on a parent view as an unscaled box (helpBox), plus a scale
 * factor and a rotation in degrees. Each accepted change of scale, rotation or position ends in
 * adjustPosition. adjustPosition rebuilds the scaled box, the draw matrix, the four plain
 * corner-button rects and four hit-test rects, then reports the new rotation and scale to every
 * registered StateCallback. Subclasses fill helpBox in setData and do the drawing. destroy reports
 * rotation 0 and scale 1, empties the callback list and hands the corner icons to
 * BitmapRecycleUtils.
 */
package com.evrato.gifmaker.sticker.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.evrato.gifmaker.sticker.callback.StateCallback;
import com.evrato.gifmaker.sticker.utils.BitmapRecycleUtils;
import com.evrato.gifmaker.sticker.utils.DensityUtils;
import com.evrato.gifmaker.sticker.utils.RectUtil;
import com.evrato.sticker.R;

import java.util.ArrayList;
import java.util.List;

public abstract class EditorItemImpl implements EditorItem {

    protected Context mContext;
    /**
     * Gap in pixels between the drawn content and helpBox; subclasses add or remove it when they
     * convert between the two.
     */
    protected int border_padding = 20;
    protected float scale = 1f;
    protected float rotate;
    /**
     * setScale rejects values outside MIN_SCALE..MAX_SCALE, and updateRotateAndScale keeps the old
     * scale outside them.
     */
    protected float MIN_SCALE = 0.15f;
    protected float MAX_SCALE = 3f;

    /**
     * Half the side of each square corner button, 12dp converted to pixels in the constructor.
     */
    protected int button_width_half;
    /**
     * Corner rects at the unscaled helpBox corners. adjustPosition moves them with offsetTo, which
     * keeps their size, so a subclass must give them their 2 * button_width_half size first.
     */
    protected RectF rightTopRect = new RectF();
    protected RectF rightBottomRect = new RectF();

    protected RectF leftTopRect = new RectF();
    protected RectF leftBottomRect = new RectF();

    /**
     * Hit-test corner rects returned by the getters. They sit on the scaled box and are turned by
     * the current rotation.
     */
    protected RectF detectRightBottomRect = new RectF();
    protected RectF detectRightTopRect = new RectF();
    protected RectF detectLeftTopRect = new RectF();
    protected RectF detectLeftBottomRect = new RectF();

    /**
     * helpBox is neither scaled nor rotated; detectHelpBox is helpBox after scaling only, with no
     * rotation.
     */
    protected RectF helpBox = new RectF();
    protected RectF detectHelpBox = new RectF();

    private boolean isLock;

    protected boolean isDrawHelpTool = false;
    protected Paint helpBoxPaint = new Paint();
    protected Paint bitmapPaint = new Paint();

    protected List<StateCallback> stateCallbacks = new ArrayList<>();

    /**
     * Rebuilt by every adjustPosition call; subclasses draw through it.
     */
    protected Matrix mMatrix = new Matrix();
    protected View parentView;

    protected Bitmap rightTopBit;
    protected Bitmap rightBottomBit;
    protected Bitmap leftTopBit;
    protected Bitmap leftBottomBit;

    public EditorItemImpl(Context context, View parentView) {
        mContext = context;
        this.parentView = parentView;
        button_width_half = DensityUtils.dp2px(context, 12);
        helpBoxPaint.setAntiAlias(true);
        helpBoxPaint.setColor(0xFFFE6C3B);
        helpBoxPaint.setStyle(Paint.Style.STROKE);
        helpBoxPaint.setStrokeWidth(DensityUtils.dp2px(context, 1));

        bitmapPaint.setAntiAlias(true);

        if (rightTopBit == null) {
            rightTopBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_sticker_delete);
        }

        if (rightBottomBit == null) {
            rightBottomBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_sticker_rotate);
        }

        if (leftTopBit == null) {
            leftTopBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_sticker_rotate);
        }

        if (leftBottomBit == null) {
            leftBottomBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_sticker_edit);
        }
    }

    @Override
    public List<StateCallback> getStateCallbacks() {
        return stateCallbacks;
    }

    @Override
    public void addStateCallback(StateCallback stateCallback) {
        stateCallbacks.add(stateCallback);
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public float getRotate() {
        return rotate;
    }

    @Override
    public boolean isDrawHelpTool() {
        return isDrawHelpTool;
    }

    @Override
    public void setDrawHelpTool(boolean b) {
        isDrawHelpTool = b;
    }

    /**
     * Returns the scaled box, not helpBox, so hit tests match what is drawn at the current scale.
     */
    @Override
    public RectF getHelperBox() {
        return detectHelpBox;
    }

    @Override
    public RectF getRightTopRect() {
        return detectRightTopRect;
    }

    @Override
    public RectF getRightBottomRect() {
        return detectRightBottomRect;
    }

    @Override
    public RectF getLeftTopRect() {
        return detectLeftTopRect;
    }

    @Override
    public RectF getLeftBottomRect() {
        return detectLeftBottomRect;
    }

    @Override
    public boolean isLock() {
        return isLock;
    }

    @Override
    public void setLock(boolean lock) {
        this.isLock = lock;
    }

    /**
     * A value outside MIN_SCALE..MAX_SCALE is ignored, not clamped. helpBox stays unscaled, as with
     * updateRotateAndScale: adjustPosition applies the scale to the matrix and the detect rects.
     */
    @Override
    public void setScale(final float scale) {
        if (scale < MIN_SCALE || scale > MAX_SCALE) {
            return;
        }
        this.scale = scale;
        adjustPosition();
    }

    @Override
    public void setRotate(final float rotate) {
        this.rotate = rotate;
        adjustPosition();
    }

    @Override
    public void updatePos(final float dx, final float dy) {
        // Only the unscaled box is moved, and adjustPosition derives everything else from it.
        helpBox.offset(dx, dy);
        adjustPosition();
    }

    /**
     * Straight-line distance between two points.
     */
    private float spacing(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * (ox, oy) is the previous touch point and (nx, ny) the new one. Both scale and rotation are
     * measured about the scaled box's centre.
     */
    @Override
    public void updateRotateAndScale(final float ox, final float oy, final float nx, final float ny) {
        // Half the diagonal of the scaled box. For a 60x80 box it is sqrt((3600 + 6400) / 4) = 50,
        // so a new touch 75 from the centre gives sf = 1.5.
        float diagonalLength = (float) Math.sqrt((detectHelpBox.width() * detectHelpBox.width() + detectHelpBox.height() * detectHelpBox.height()) / 4);
        float newDiagonalLength = (float) Math.sqrt((nx - detectHelpBox.centerX()) * (nx - detectHelpBox.centerX()) + (ny - detectHelpBox.centerY()) * (ny - detectHelpBox.centerY()));
        float sf = newDiagonalLength / diagonalLength;

        // Law of cosines on the triangle made by the centre and the two touch points: a and c are
        // the distances from the centre, b the distance the finger moved, and angle B sits at the
        // centre.
        double a = spacing(ox, oy, detectHelpBox.centerX(), detectHelpBox.centerY());
        double b = spacing(nx, ny, ox, oy);
        double c = spacing(nx, ny, detectHelpBox.centerX(), detectHelpBox.centerY());
        double cosB = (a * a + c * c - b * b) / (2 * a * c);
        // Rounding can push cosB just past 1 or -1, and a touch on the centre gives 0/0; acos
        // would then return NaN.
        if (cosB > 1 || Double.isNaN(cosB)) {
            System.out.println(" sf:" + sf + " cosB:" + cosB);
            cosB = 1;
        } else if (cosB < -1) {
            cosB = -1;
        }
        double angleB = Math.acos(cosB);
        // acos gives 0..180 degrees, a size only; the branches below choose the sign.
        float newRotation = (float) (angleB / Math.PI * 180);


        // Touch vectors relative to the centre. The sign comes from their quadrants and, when
        // neither is vertical, from comparing their slopes y/x. A vertical vector (x == 0) is
        // handled on its own so no slope is divided by zero.
        float x = ox - detectHelpBox.centerX();
        float y = oy - detectHelpBox.centerY();
        float x1 = nx - detectHelpBox.centerX();
        float y1 = ny - detectHelpBox.centerY();

        // Example: old (0, 10), new (10, 10) gives a = 10, b = 10, c = 14.14, cosB = 0.707, so 45
        // degrees. Here x == 0, x1 > 0 and both y values are at least 0, so it becomes -45.
        if (x == 0) {
            if ((x1 > 0 && y >= 0 && y1 >= 0) || (x1 < 0 && y < 0 && y1 < 0)) {
                newRotation = -newRotation;
            }
        } else if (x1 == 0) {
            if ((x < 0 && y >= 0 && y1 >= 0) || (x > 0 && y < 0 && y1 < 0)) {
                newRotation = -newRotation;
            }
        } else {
            if (x != 0 && x1 != 0 && (y / x < y1 / x1)) { //原始角度，小于 旋转后的角度
                if ((x < 0 && x1 > 0 && y >= 0 && y1 >= 0) || (x1 < 0 && x > 0 && y < 0 && y1 < 0)) {
                    newRotation = -newRotation;
                }
            } else {//y / x > y1 / x1 原始角度 大于 旋转后的角度
                if (!(x1 < 0 && x > 0 && y >= 0 && y1 >= 0) && !(x1 > 0 && x < 0 && y < 0 && y1 < 0)) {
                    newRotation = -newRotation;
                }
            }
        }


        // A product below MIN_SCALE, or one at or above MAX_SCALE, leaves the old scale in place
        // for this move. Rotation is still applied either way.
        boolean canScale = true;
        float oldScale = scale;
        scale *= sf;
        if (scale < MIN_SCALE) {
            scale = MIN_SCALE;
            canScale = false;
        } else if (scale >= MAX_SCALE) {
            scale = MAX_SCALE;
            canScale = false;
        }

        if (!canScale) {
            scale = oldScale;
        }
        this.rotate += newRotation;
        adjustPosition();
    }

    protected void adjustPosition() {
        detectHelpBox.set(helpBox);
        // detectHelpBox is rebuilt from helpBox on every call, so the scaling never adds up across
        // calls.
        RectUtil.scaleRect(detectHelpBox, scale);
        mMatrix.reset();

        // Both steps pivot on the unscaled box centre, which scaling about that same centre leaves
        // in place.
        mMatrix.postRotate(rotate, helpBox.centerX(), helpBox.centerY());
        mMatrix.postScale(scale, scale, helpBox.centerX(), helpBox.centerY());

        rightBottomRect.offsetTo(helpBox.right - button_width_half, helpBox.bottom - button_width_half);
        leftTopRect.offsetTo(helpBox.left - button_width_half, helpBox.top - button_width_half);
        rightTopRect.offsetTo(helpBox.right - button_width_half, helpBox.top - button_width_half);
        leftBottomRect.offsetTo(helpBox.left - button_width_half, helpBox.bottom - button_width_half);


        // Hit-test rects first go to the scaled box corners. They are then turned about the
        // centre, so a tap lands on the icon where it appears after rotation.
        detectRightBottomRect.offsetTo(detectHelpBox.right - button_width_half, detectHelpBox.bottom - button_width_half);
        detectLeftTopRect.offsetTo(detectHelpBox.left - button_width_half, detectHelpBox.top - button_width_half);
        detectRightTopRect.offsetTo(detectHelpBox.right - button_width_half, detectHelpBox.top - button_width_half);
        detectLeftBottomRect.offsetTo(detectHelpBox.left - button_width_half, detectHelpBox.bottom - button_width_half);


        RectUtil.rotateRect(detectRightBottomRect, helpBox.centerX(), helpBox.centerY(), rotate);
        RectUtil.rotateRect(detectRightTopRect, helpBox.centerX(), helpBox.centerY(), rotate);
        RectUtil.rotateRect(detectLeftTopRect, helpBox.centerX(), helpBox.centerY(), rotate);
        RectUtil.rotateRect(detectLeftBottomRect, helpBox.centerX(), helpBox.centerY(), rotate);


        // Runs after every geometry change, so listeners always get the current rotation and
        // scale; null entries are skipped.
        for (StateCallback callback : stateCallbacks) {
            if (callback != null) {
                callback.call(getRotate(), getScale());
            }
        }
    }

    @Override
    public void destroy() {
        // Listeners get the neutral state (rotation 0, scale 1) before the list is emptied.
        for (StateCallback callback : stateCallbacks) {
            if (callback != null) {
                callback.call(0, 1);
            }
        }
        stateCallbacks.clear();

        BitmapRecycleUtils.recyle(leftTopBit);
        BitmapRecycleUtils.recyle(rightTopBit);
        BitmapRecycleUtils.recyle(rightBottomBit);
        BitmapRecycleUtils.recyle(leftBottomBit);
    }
}
