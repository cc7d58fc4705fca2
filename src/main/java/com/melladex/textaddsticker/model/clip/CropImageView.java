/*
 * Overlays a movable, resizable crop rectangle on an image area and keeps it in view coordinates.
 * setOriginalSize must run after the view is measured. It fits the image's aspect into the view,
 * stores that box as mOriginalRectF and as the bounds imageRect, and starts cropRect there. Each
 * draw shades the area outside cropRect and draws its border, thirds grid and handle marks, then
 * moves eight CIRCLE_WIDTH-square touch targets onto the corners and edge midpoints. onTouchEvent
 * hit-tests those targets to resize through scaleCropController, or drags the whole rectangle
 * through translateCrop when the touch is inside it.
 */
package com.melladex.textaddsticker.model.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.valdano.library.utils.DensityUtils;

/**
 * 裁切ImageView
 */
public class CropImageView extends View {

    /**
     * Gesture states kept in status: idle, dragging the whole rectangle, or resizing through one
     * handle.
     */
    private static int STATUS_IDLE = 1;
    private static int STATUS_MOVE = 2;
    private static int STATUS_SCALE = 3;
    /**
     * Side of each square touch target, and also the smallest width and height a resize may leave;
     * init replaces the 60 with DensityUtils.dp2px(60).
     */
    private int CIRCLE_WIDTH = 60;


    private Context mContext;
    private int status = STATUS_IDLE;

    private Paint mBackgroundPaint;
    /**
     * Four bands reused each frame to shade everything above, left of, right of and below
     * cropRect.
     */
    private RectF backUpRect = new RectF(), backLeftRect = new RectF(), backRightRect = new RectF(), backDownRect = new RectF();

    /**
     * cropRect is the live selection and imageRect the bounds it must stay within. tempRect is a
     * snapshot of cropRect taken before each change, so a rejected change can be undone.
     */
    private RectF cropRect = new RectF(), imageRect = new RectF(), tempRect = new RectF();

    private Path mLeftTopPath, mRightTopPath, mLeftBottomPath, mRightBottomPath, mLeftCenterPath, mRightCenterPath, mTopCenterPath, mBottomCenterPath;
    /**
     * Hit areas for the four corner handles; only their size matters here, since draw() moves them
     * onto the corners.
     */
    private RectF leftTopCircleRect, rightTopCircleRect, leftBottomRect, rightBottomRect;

    private Paint mCenterPaint, mCornerPaint, mBorderPaint;
    /**
     * Hit areas for the four edge-midpoint handles, moved onto the midpoints by
     * drawCenterStrenthen each frame.
     */
    private RectF leftCenterRect, rightCenterRect, topCenterRect, bottomCenterRect;

    // 图片绘制区域
    private RectF mOriginalRectF;
    /**
     * Width-over-height lock for resizing; any negative value, including the default -1, means
     * free resizing.
     */
    private float ratio = -1;
    /**
     * Touch position of the previous event, so each move is applied as a delta from the last one.
     */
    private float oldx, oldy;


    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here, so the paints, paths and handle rects exist before the
     * first draw.
     */
    private void init(Context context) {
        CIRCLE_WIDTH = DensityUtils.dp2px(60);
        this.mContext = context;
        this.mBackgroundPaint = PaintUtil.newBackgroundPaint(this.mContext);
        this.leftTopCircleRect = new RectF(0, 0, this.CIRCLE_WIDTH, this.CIRCLE_WIDTH);
        this.rightTopCircleRect = new RectF(this.leftTopCircleRect);
        this.leftBottomRect = new RectF(this.leftTopCircleRect);
        this.rightBottomRect = new RectF(this.leftTopCircleRect);
        this.mLeftTopPath = new Path();
        this.mRightTopPath = new Path();
        this.mLeftBottomPath = new Path();
        this.mRightBottomPath = new Path();
        this.mLeftCenterPath = new Path();
        this.mRightCenterPath = new Path();
        this.mTopCenterPath = new Path();
        this.mBottomCenterPath = new Path();

        this.mBorderPaint = new Paint();
        this.mBorderPaint.setAntiAlias(true);
        this.mBorderPaint.setDither(true);

        // The border, corner and center paints share one opaque color and differ only in stroke
        // width and cap.
        this.mBorderPaint.setColor(0xfffdda01);
        this.mBorderPaint.setStyle(Paint.Style.STROKE);
        this.mBorderPaint.setStrokeWidth(DensityUtils.dp2px(1));

        this.mCornerPaint = new Paint();
        this.mCornerPaint.setAntiAlias(true);
        this.mCornerPaint.setDither(true);
        this.mCornerPaint.setColor(0xfffdda01);
        this.mCornerPaint.setStyle(Paint.Style.STROKE);
        this.mCornerPaint.setStrokeWidth(DensityUtils.dp2px(3));

        this.mCenterPaint = new Paint();
        this.mCenterPaint.setAntiAlias(true);
        this.mCenterPaint.setDither(true);
        this.mCenterPaint.setColor(0xfffdda01);
        this.mCenterPaint.setStyle(Paint.Style.STROKE);
        //        圆边
        this.mCenterPaint.setStrokeWidth(DensityUtils.dp2px(3));
        this.mCenterPaint.setStrokeCap(Paint.Cap.ROUND);

        this.leftCenterRect = new RectF(0, 0, this.CIRCLE_WIDTH, this.CIRCLE_WIDTH);
        this.rightCenterRect = new RectF(this.leftCenterRect);
        this.topCenterRect = new RectF(this.leftCenterRect);
        this.bottomCenterRect = new RectF(this.leftCenterRect);
    }

    /**
     * Reads getMeasuredWidth and getMeasuredHeight, so the view must already be measured, and
     * resets both imageRect and cropRect to the fitted box.
     */
    public void setOriginalSize(Size originalSize) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float containerRatio = 1.0f * width / height;
        float imgRatio = 1.0f * originalSize.getWidth() / originalSize.getHeight();
        float left, top, right, bottom;
        // Example: a 1080x1920 view and a 4000x3000 image give imgRatio 1.333 > 0.5625, so the box
        // is 1080 wide and 1080/1.333 = 810 tall, with top (1920-810)/2 = 555 and bottom 1365.
        if (imgRatio > containerRatio) {
            // 图片宽高比大于容器
            // 裁切区域的宽度为容器宽度
            float adp_height = width / imgRatio;
            left = 0;
            top = (height - adp_height) / 2;
            right = width;
            bottom = top + adp_height;
        } else if (imgRatio < containerRatio) {
            // 裁切区域高度为容器高度
            float adp_width = imgRatio * height;
            left = (width - adp_width) / 2;
            top = 0;
            right = left + adp_width;
            bottom = height;
        } else {
            // 宽高比相同
            left = 0;
            top = 0;
            right = width;
            bottom = height;
        }
        mOriginalRectF = new RectF(left, top, right, bottom);
        imageRect.set(mOriginalRectF);
        cropRect.set(mOriginalRectF);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw runs first, so the overlay is painted over the view's own content.
        super.draw(canvas);

        int measuredWidth = getWidth();
        int measuredHeight = getHeight();
        // Nothing is drawn until the view has a size.
        if (measuredWidth <= 0 || measuredHeight <= 0) {
            return;
        }
        // The paths are rebuilt with moveTo and lineTo every frame, so they must be cleared first
        // or the old segments would be drawn again.
        resetPath();

        this.drawBlackBack(canvas, measuredWidth, measuredHeight);
        canvas.drawRect(cropRect, mBorderPaint);
        drawGridLine(canvas);
        drawCornerStrenthen(canvas);
        drawCenterStrenthen(canvas);

        // The corner hit areas are moved only here, after drawing, so touch hit-testing uses the
        // cropRect of the last frame. Each is a CIRCLE_WIDTH square centered on its corner.
        int halfCircleW = CIRCLE_WIDTH >> 1;
        leftTopCircleRect.set(cropRect.left - halfCircleW, cropRect.top - halfCircleW,
                cropRect.left + halfCircleW, cropRect.top + halfCircleW);
        rightTopCircleRect.set(cropRect.right - halfCircleW, cropRect.top - halfCircleW,
                cropRect.right + halfCircleW, cropRect.top + halfCircleW);
        leftBottomRect.set(cropRect.left - halfCircleW, cropRect.bottom - halfCircleW,
                cropRect.left + halfCircleW, cropRect.bottom + halfCircleW);
        rightBottomRect.set(cropRect.right - halfCircleW, cropRect.bottom - halfCircleW,
                cropRect.right + halfCircleW, cropRect.bottom + halfCircleW);
    }


    private void resetPath() {
        this.mLeftCenterPath.reset();
        this.mRightCenterPath.reset();
        this.mTopCenterPath.reset();
        this.mBottomCenterPath.reset();
        this.mLeftTopPath.reset();
        this.mRightTopPath.reset();
        this.mLeftBottomPath.reset();
        this.mRightBottomPath.reset();
    }


    /**
     * Draws a CIRCLE_WIDTH-long bar centered on each edge's midpoint and moves the matching touch
     * square onto that midpoint, so these hit areas follow cropRect like the corner ones.
     */
    private void drawCenterStrenthen(Canvas canvas) {
        int halfCircleW = CIRCLE_WIDTH >> 1;

        // The center coordinates are truncated to whole pixels, so the bars and hit areas can sit
        // up to one pixel off the exact midpoint.
        int centerX = (int) (cropRect.left + cropRect.width() / 2.0f);
        int centerY = (int) (cropRect.top + cropRect.height() / 2.0f);
        this.mLeftCenterPath.moveTo(cropRect.left, centerY - halfCircleW);
        this.mLeftCenterPath.lineTo(cropRect.left, centerY + halfCircleW);

        this.mRightCenterPath.moveTo(cropRect.right, centerY - halfCircleW);
        this.mRightCenterPath.lineTo(cropRect.right, centerY + halfCircleW);

        this.mTopCenterPath.moveTo(centerX - halfCircleW, cropRect.top);
        this.mTopCenterPath.lineTo(centerX + halfCircleW, cropRect.top);

        this.mBottomCenterPath.moveTo(centerX - halfCircleW, cropRect.bottom);
        this.mBottomCenterPath.lineTo(centerX + halfCircleW, cropRect.bottom);


        canvas.drawPath(this.mLeftCenterPath, this.mCenterPaint);
        canvas.drawPath(this.mRightCenterPath, this.mCenterPaint);
        canvas.drawPath(this.mTopCenterPath, this.mCenterPaint);
        canvas.drawPath(this.mBottomCenterPath, this.mCenterPaint);

        this.leftCenterRect.offsetTo(cropRect.left - halfCircleW, centerY - halfCircleW);
        this.rightCenterRect.offsetTo(cropRect.right - halfCircleW, centerY - halfCircleW);
        this.topCenterRect.offsetTo(centerX - halfCircleW, cropRect.top - halfCircleW);
        this.bottomCenterRect.offsetTo(centerX - halfCircleW, cropRect.bottom - halfCircleW);
    }

    /**
     * Draws an L-shaped mark at each corner, with two arms each half a CIRCLE_WIDTH long running
     * along the adjoining edges.
     */
    private void drawCornerStrenthen(Canvas canvas) {
        int halfCircleW = CIRCLE_WIDTH >> 1;

        this.mLeftTopPath.moveTo(cropRect.left + halfCircleW, cropRect.top);
        this.mLeftTopPath.lineTo(cropRect.left, cropRect.top);
        this.mLeftTopPath.lineTo(cropRect.left, cropRect.top + halfCircleW);

        this.mRightTopPath.moveTo(cropRect.right - halfCircleW, cropRect.top);
        this.mRightTopPath.lineTo(cropRect.right, cropRect.top);
        this.mRightTopPath.lineTo(cropRect.right, cropRect.top + halfCircleW);

        this.mLeftBottomPath.moveTo(cropRect.left + halfCircleW, cropRect.bottom);
        this.mLeftBottomPath.lineTo(cropRect.left, cropRect.bottom);
        this.mLeftBottomPath.lineTo(cropRect.left, cropRect.bottom - halfCircleW);

        this.mRightBottomPath.moveTo(cropRect.right - halfCircleW, cropRect.bottom);
        this.mRightBottomPath.lineTo(cropRect.right, cropRect.bottom);
        this.mRightBottomPath.lineTo(cropRect.right, cropRect.bottom - halfCircleW);

        canvas.drawPath(this.mLeftTopPath, this.mCornerPaint);
        canvas.drawPath(this.mRightTopPath, this.mCornerPaint);
        canvas.drawPath(this.mLeftBottomPath, this.mCornerPaint);
        canvas.drawPath(this.mRightBottomPath, this.mCornerPaint);
    }


    /**
     * Splits cropRect into thirds with two vertical and two horizontal lines; for a crop 900 wide
     * starting at 90, the vertical lines sit at 390 and 690.
     */
    private void drawGridLine(Canvas canvas) {
        float cropWidth = cropRect.right - cropRect.left;
        float cropHeight = cropRect.bottom - cropRect.top;

        canvas.drawLine(cropRect.left + cropWidth / 3.0f, cropRect.top,
                cropRect.left + cropWidth / 3.0f, cropRect.bottom, mBorderPaint);
        canvas.drawLine(cropRect.left + cropWidth / 3.0f * 2, cropRect.top,
                cropRect.left + cropWidth / 3.0f * 2, cropRect.bottom, mBorderPaint);

        canvas.drawLine(cropRect.left, cropRect.top + cropHeight / 3.0f,
                cropRect.right, cropRect.top + cropHeight / 3.0f, mBorderPaint);
        canvas.drawLine(cropRect.left, cropRect.top + cropHeight / 3.0f * 2,
                cropRect.right, cropRect.top + cropHeight / 3.0f * 2, mBorderPaint);

    }

    /**
     * The top and bottom bands span the full width, while the left and right bands span only
     * cropRect's height, so the four bands never overlap.
     */
    private void drawBlackBack(Canvas canvas, int measuredWidth, int measuredHeight) {
        backUpRect.set(0, 0, measuredWidth, cropRect.top);

        backLeftRect.set(0, cropRect.top, cropRect.left, cropRect.bottom);

        backRightRect.set(cropRect.right, cropRect.top, measuredWidth, cropRect.bottom);

        backDownRect.set(0, cropRect.bottom, measuredWidth, measuredHeight);

        canvas.drawRect(backUpRect, mBackgroundPaint);
        canvas.drawRect(backLeftRect, mBackgroundPaint);
        canvas.drawRect(backRightRect, mBackgroundPaint);
        canvas.drawRect(backDownRect, mBackgroundPaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super result is the default return value. A down that hits a handle or cropRect
        // forces it to true, so the rest of the gesture keeps arriving here.
        boolean res = super.onTouchEvent(event);

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the interior, so a touch on a corner resizes rather
                // than moves.
                int selectedControllerCicle = isSeletedControllerCircle(x, y);
                if (selectedControllerCicle > 0) {
                    this.selectedControllerCicle = selectedControllerCicle;
                    this.status = STATUS_SCALE;
                    res = true;
                } else if (cropRect.contains(x, y)) {
                    // 点击在区域内
                    this.status = STATUS_MOVE;
                    res = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d("CropImageView", "selectedControllerCicle:" + this.selectedControllerCicle);
                // selectedControllerCicle keeps the handle from the latest down that hit one; it
                // is read only while status is STATUS_SCALE.
                if (this.status == STATUS_SCALE) {
                    scaleCropController(x, y);
                } else if (this.status == STATUS_MOVE) {
                    // The delta is measured from the previous event, not from the down point,
                    // because oldx and oldy are updated after every event.
                    float dx = x - oldx;
                    float dy = y - oldy;
                    translateCrop(dx, dy);
                }
                break;

            case MotionEvent.ACTION_UP:
                this.status = STATUS_IDLE;
                break;

            case MotionEvent.ACTION_CANCEL:
                this.status = STATUS_IDLE;
                break;
        }

        // These are updated for every action, including down, so the first move is measured from
        // the touch-down point.
        this.oldx = x;
        this.oldy = y;

        return res;
    }

    /**
     * Copies mOriginalRectF, so setOriginalSize has to have run first.
     */
    public void reset() {
        cropRect.set(mOriginalRectF);
        invalidate();
    }

    /**
     * 1->左上角
     * 2->右上角
     * 3->左下角
     * 4->右下角
     * 5->左边中点
     * 6->右边中点
     * 7->上边中点
     * 8->下边中点
     */
    private int selectedControllerCicle;

    /**
     * 平移cropRect
     */
    private void translateCrop(float dx, float dy) {
        // Moves cropRect by the drag delta, then shifts it back along any side that left
        // imageRect, so its size is kept. Example: with imageRect.left at 0, a crop at left 10
        // dragged by -30 lands at -20, so dl is 20 and the crop is pushed right until its left
        // edge is at 0.
        tempRect.set(cropRect);
        // 首先平移，图片是不会动的
        // 移动的是裁切区域
        translateRect(cropRect, dx, dy);
        // 图片左侧>crop左侧？
        float dl = imageRect.left - cropRect.left;
        if (dl > 0) {
            translateRect(cropRect, dl, 0);
        }
        // 图片右侧<crop右侧
        float dr = imageRect.right - cropRect.right;
        if (dr < 0) {
            translateRect(cropRect, dr, 0);
        }
        // 上面同理
        float dt = imageRect.top - cropRect.top;
        if (dt > 0) {
            translateRect(cropRect, 0, dt);
        }
        float db = imageRect.bottom - cropRect.bottom;
        if (db < 0) {
            translateRect(cropRect, 0, db);
        }
        invalidate();
    }

    /**
     * Shifts a rectangle in place without changing its width or height.
     */
    private static final void translateRect(RectF r, float dl, float dt) {
        r.left += dl;
        r.right += dl;
        r.top += dt;
        r.bottom += dt;
    }

    /**
     * 缩放裁切区域
     */
    private void scaleCropController(float x, float y) {
        // This snapshot is taken before the handle moves. It serves as the earlier size for
        // comparison and as the state to restore if the result is rejected.
        tempRect.set(cropRect);
        updatePosition(x, y);
        // In free mode the result is clamped by validateCropRect rather than rejected.
        if (this.ratio < 0) {
            validateCropRect();
            invalidate();
            return;
        }

        // These sizes are read after updatePosition, so they already include the dragged edge;
        // each case below recomputes one side from the other to restore the ratio.
        float oldCropWidth = cropRect.right - cropRect.left;
        float oldCropHeight = cropRect.bottom - cropRect.top;

        switch (selectedControllerCicle) {
            case 1:
                // 左上角,保持右下角不变
                // 判断是x方向还是y方向超出限制
                float dw = cropRect.width() / tempRect.width();
                float dh = cropRect.height() / tempRect.height();
                if (dw > dh) {
                    // 宽度x超出限制
                    // 按高度重新调整左上角x，y保持不变
                    cropRect.left = cropRect.right - oldCropHeight * this.ratio;
                } else {
                    // 按宽度调整y
                    cropRect.top = cropRect.bottom - oldCropWidth / this.ratio;
                }
                break;
            case 2:
                // 右上角
                // 保持左下角不变
                float dw1 = cropRect.width() / tempRect.width();
                float dh1 = cropRect.height() / tempRect.height();
                if (dw1 > dh1) {
                    // 按高度调整 x
                    cropRect.right = cropRect.left + oldCropHeight * this.ratio;
                } else {
                    // 按宽度调整y
                    cropRect.top = cropRect.bottom - oldCropWidth / this.ratio;
                }
                break;
            case 3:
                // 左下角
                // 保持右上角不变
                float dw2 = cropRect.width() / tempRect.width();
                float dh2 = cropRect.height() / tempRect.height();
                if (dw2 > dh2) {
                    // 调整x
                    cropRect.left = cropRect.right - oldCropHeight * this.ratio;
                } else {
                    // 调整y
                    cropRect.bottom = cropRect.top + oldCropWidth / this.ratio;
                }
                break;
            case 4:
                // 右下角
                // 保持左上角不变，调整右下角
                float dw3 = cropRect.width() / tempRect.width();
                float dh3 = cropRect.height() / tempRect.height();
                if (dw3 > dh3) {
                    // 调整x
                    cropRect.right = cropRect.left + oldCropHeight * this.ratio;
                } else {
                    // 调整y
                    cropRect.bottom = cropRect.top + oldCropWidth / this.ratio;
                }
                break;
            case 5:
            case 6:
                // 左右
                // 保持宽度不变
                // 调整高度
                // y1 = y2/ratio
                float dy = oldCropWidth / this.ratio - oldCropHeight;
                cropRect.top -= dy / 2.0f;
                cropRect.bottom += dy / 2.0f;
                break;
            case 7:
            case 8:
                // 上下
                // 保持高度不变
                // 调整宽度
                float dx = oldCropHeight * this.ratio - oldCropWidth;
                cropRect.left -= dx / 2.0f;
                cropRect.right += dx / 2.0f;
                break;
            default:
                break;
        }

        // 验证cropRect范围
        if (cropRect.left < imageRect.left ||
                cropRect.right > imageRect.right ||
                cropRect.top < imageRect.top ||
                cropRect.bottom > imageRect.bottom ||
                cropRect.width() < this.CIRCLE_WIDTH ||
                cropRect.height() < this.CIRCLE_WIDTH) {
            // With a locked ratio, a result that leaves imageRect or becomes narrower or shorter
            // than CIRCLE_WIDTH is discarded whole, so the crop stops rather than losing its
            // ratio.
            cropRect.set(tempRect);
        }

        invalidate();

    }

    /**
     * Moves only the side or sides the selected handle owns to the touch point: corners set two
     * sides and edge handles set one. Any other selection value leaves cropRect unchanged.
     */
    private void updatePosition(float x, float y) {
        switch (selectedControllerCicle) {
            case 1:
                // 左上角
                cropRect.left = x;
                cropRect.top = y;
                break;
            case 2:
                // 右上角
                cropRect.right = x;
                cropRect.top = y;
                break;
            case 3:
                // 左下角
                cropRect.left = x;
                cropRect.bottom = y;
                break;
            case 4:
                // 右下角
                cropRect.right = x;
                cropRect.bottom = y;
                break;
            case 5:
                cropRect.left = x;
                break;
            case 6:
                cropRect.right = x;
                break;
            case 7:
                cropRect.top = y;
                break;
            case 8:
                cropRect.bottom = y;
                break;
        }
    }

    /**
     * Free-mode check: an axis that would drop below CIRCLE_WIDTH reverts to the snapshot, then
     * each side is clamped to imageRect. Unlike the locked mode, dragging past the image edge pins
     * that edge instead of cancelling the move.
     */
    private void validateCropRect() {
        if (cropRect.width() < CIRCLE_WIDTH) {
            cropRect.left = tempRect.left;
            cropRect.right = tempRect.right;
        }
        if (cropRect.height() < CIRCLE_WIDTH) {
            cropRect.top = tempRect.top;
            cropRect.bottom = tempRect.bottom;
        }

        if (cropRect.left < imageRect.left) {
            cropRect.left = imageRect.left;
        }
        if (cropRect.right > imageRect.right) {
            cropRect.right = imageRect.right;
        }
        if (cropRect.top < imageRect.top) {
            cropRect.top = imageRect.top;
        }
        if (cropRect.bottom > imageRect.bottom) {
            cropRect.bottom = imageRect.bottom;
        }
    }

    /**
     * Returns the handle code listed at selectedControllerCicle, testing corners before edge
     * midpoints, or -1 when no hit area contains the point.
     */
    private int isSeletedControllerCircle(float x, float y) {
        if (this.leftTopCircleRect.contains(x, y)) {
            return 1;
        } else if (this.rightTopCircleRect.contains(x, y)) {
            return 2;
        } else if (this.leftBottomRect.contains(x, y)) {
            return 3;
        } else if (this.rightBottomRect.contains(x, y)) {
            return 4;
        } else if (this.leftCenterRect.contains(x, y)) {
            return 5;
        } else if (this.rightCenterRect.contains(x, y)) {
            return 6;
        } else if (this.topCenterRect.contains(x, y)) {
            return 7;
        } else if (this.bottomCenterRect.contains(x, y)) {
            return 8;
        }
        return -1;
    }

    public RectF getCropRect() {
        // Returns a copy, so callers cannot move the live selection.
        return new RectF(cropRect);
    }

    /**
     * Exactly -1 restores the full fitted box; any other value recenters the largest crop of that
     * ratio inside it.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;

        if (ratio == -1) {
            cropRect.set(mOriginalRectF);
        } else {
            resetCropRect(ratio);
        }
        invalidate();
    }

    /**
     * 按比例在图片区域内居中重置裁切区域
     */
    private void resetCropRect(float ratio) {
        // Does nothing until setOriginalSize has built the fitted box.
        if (mOriginalRectF == null) {
            return;
        }
        float originWidth = mOriginalRectF.width();
        float originHeight = mOriginalRectF.height();
        float imgRatio = originWidth / originHeight;
        float cropWidth, cropHeight;
        // Keeps whichever full dimension still fits at the requested ratio. Example: a 1080x810
        // box (1.333) with ratio 1 takes the second branch, giving cropHeight 810 and cropWidth
        // 810.
        if (ratio > imgRatio) {
            // 宽一定
            cropWidth = originWidth;
            // y保持比例
            cropHeight = cropWidth / ratio;
        } else if (ratio < imgRatio) {
            cropHeight = originHeight;
            cropWidth = cropHeight * ratio;
        } else {
            // 相等: the whole image already has the ratio
            cropWidth = originWidth;
            cropHeight = originHeight;
        }
        // dx and dy are zero or negative, and half of each is trimmed from both sides to keep the
        // crop centered; in the example dx is -270, so left becomes 135 and right becomes 945.
        float dx = cropWidth - originWidth;
        float dy = cropHeight - originHeight;
        cropRect.set(mOriginalRectF.left - dx / 2.0f, mOriginalRectF.top - dy / 2.0f,
                mOriginalRectF.right + dx / 2.0f, mOriginalRectF.bottom + dy / 2.0f);
    }

    /**
     * 返回宽度缩放比例
     */
    public float getWidthScale() {
        // Fitted image width divided by crop width; an 810-wide crop in a 1080-wide box gives
        // 1.333.
        return mOriginalRectF.width() / cropRect.width();
    }

    /**
     * The same ratio taken vertically, fitted height over crop height.
     */
    public float getHeightScale() {
        return mOriginalRectF.height() / cropRect.height();
    }
}
