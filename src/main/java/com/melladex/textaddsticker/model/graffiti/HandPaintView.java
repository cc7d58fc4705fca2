/*
 * Records touch strokes as a list of HandPaint objects and redraws them through an offscreen
 * bitmap. Each touch-down creates a stroke of the current mode with a new path. Moves extend that
 * path, or in arrow mode replace it with a rebuilt arrow, and lifting the finger drops the redo
 * list and reports undo/redo state. Every onDraw clears the cache and replays all strokes in
 * order, so erasers clear what earlier strokes drew. back and forward move strokes between the two
 * lists, and both export methods read the cache.
 */
package com.melladex.textaddsticker.model.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class HandPaintView extends View {
    public static final int MODE_NORMAL = 0x0000;
    public static final int MODE_ARROW=0x0001;
    public static final int MODE_ERASER=0x0002;

    private int mode = MODE_NORMAL;
    private int mNormalColor=Color.RED;
    private int mArrowColor=Color.RED;

    private int width =30;
    private int eraserWidth =30;
    private Path mPath;
    private float mDownX;
    private float mDownY;
    /**
     * Strokes currently shown, oldest first; the last one is the undo target.
     */
    private List<HandPaint> handPaints = new ArrayList<>();
    /**
     * Undone strokes; the last one added is the first that forward restores.
     */
    private List<HandPaint> handCachePaints = new ArrayList<>();
    private Canvas mCacheCanvas = null;
    private Bitmap mCacheBitmap;
    private OperateCallback operateCallback;
    private HandPaint handPaint;
    /**
     * Largest stroke width that getPaintBit has seen, used as crop padding; it starts at 0 and
     * only grows across calls.
     */
    private float max_operate_width;
    public HandPaintView(Context context) {
        super(context);
    }

    public HandPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOperateCallback(OperateCallback operateCallback) {
        this.operateCallback = operateCallback;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setEraserWidth(int eraserWidth) {
        this.eraserWidth = eraserWidth;
    }

    public void setNormalColor(int mNormalColor) {
        this.mNormalColor = mNormalColor;
    }

    public void setArrowColor(int mArrowColor) {
        this.mArrowColor = mArrowColor;
    }

    /**
     * Allocates the cache at the measured size on the first draw and clears it to transparent on
     * later draws, so each frame replays the strokes onto an empty bitmap.
     */
    private void generatorBit() {
        if (mCacheBitmap == null) {
            mCacheBitmap =Bitmap.createBitmap(getMeasuredWidth(),getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            mCacheCanvas = new Canvas(mCacheBitmap);
        } else {
            mCacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        generatorBit();
        for (HandPaint p : handPaints) {
            p.draw(mCacheCanvas);
        }
        if (mCacheBitmap != null) {
            // Erased areas stay transparent in the cache, so whatever lies behind the view shows
            // through them.
            canvas.drawBitmap(mCacheBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                // The stroke holds this same path object, so later lineTo calls on mPath change
                // the stored stroke directly.
                mPath = new Path();
                if(mode==MODE_NORMAL){
                    // Normal strokes take a color and a width. Arrows take only a color, since
                    // drawArrow sizes them. Erasers take only a width, since their paint is
                    // transparent.
                    handPaint = new NormalHandPaint();
                    handPaint.setColor(mNormalColor);
                    handPaint.setWidth(this.width);
                }else if(mode ==MODE_ARROW){
                    handPaint = new ArrowHandPaint();
                    handPaint.setColor(mArrowColor);
                }else if(mode==MODE_ERASER){
                    handPaint = new EraserHandPaint();
                    handPaint.setWidth(this.eraserWidth);
                }
                handPaint.setPath(mPath);
                handPaints.add(handPaint);
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if(mode==MODE_ARROW){
                    // 箭头模式下每次移动都从按下点重新生成整条箭头
                    // At the touch-down point an arrow has no direction, so the path stays as it was.
                    if (x == mDownX && y == mDownY) return true;
                    // Size 5 gives an arrowhead 30 long with base corners 16 from the line. The
                    // fresh path replaces the stroke's old one.
                    mPath = ((ArrowHandPaint) handPaint).drawArrow(mDownX, mDownY, x, y, 5);
                    handPaint.setPath(mPath);
                    invalidate();
                    return true;
                }
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A finished stroke makes the undone strokes unreachable, so the redo list is
                // emptied before the state is reported.
                handCachePaints.clear();
                if (operateCallback != null) operateCallback.currentState(canBack(), canForward());
                break;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        invalidate();
        return true;
    }

    /**
     * Example: with strokes A, B, C, two calls leave A shown and C then B cached, and forward
     * restores B. A call with no strokes still repaints and reports state.
     */
    public void back() {
        if (handPaints.size() > 0) {
            HandPaint handPaint = handPaints.get(handPaints.size() - 1);
            handCachePaints.add(handPaint);
            handPaints.remove(handPaint);
        }
        invalidate();
        if (operateCallback != null) operateCallback.currentState(canBack(), canForward());
    }

    public void forward() {
        if (handCachePaints.size() > 0) {
            HandPaint handPaint = handCachePaints.get(handCachePaints.size() - 1);
            handPaints.add(handPaint);
            handCachePaints.remove(handPaint);
        }
        invalidate();
        if (operateCallback != null) operateCallback.currentState(canBack(), canForward());
    }

    public boolean canBack() {
        return handPaints.size() > 0;
    }

    public boolean canForward() {
        return handCachePaints.size() > 0;
    }

    public void reset() {
        handPaints.clear();
        handCachePaints.clear();
        if (operateCallback != null) operateCallback.currentState(canBack(), canForward());
        invalidate();
    }

    /**
     * Returns an immutable copy of the cache as of the last draw, then clears both lists. A second
     * call therefore returns null until new strokes are made.
     */
    public Bitmap getPaintBitmap(Bitmap bit) {
        if (bit == null) return null;
        if (handPaints.size() == 0) return null;
        Bitmap paintBitmap = mCacheBitmap.copy(Bitmap.Config.ARGB_8888, false);
        reset();
        return paintBitmap;
    }

    /**
     * Crops the cache to the union of all stroke bounds, padded by the widest stroke and clamped
     * to the cache, which keeps the view's size at its first draw. Example: bounds
     * (100,50)-(200,120) with width 30 give a crop at (70,20) of 160×130.
     */
    public Bitmap getPaintBit() {
        if (handPaints == null || handPaints.size() == 0) return null;
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;
        boolean isInit = true;
        RectF rectF=new RectF();
        // left and top are seeded from the first stroke, so their minimum comes from the strokes
        // only; right and bottom start at 0 and only grow.
        for (HandPaint handPaint : handPaints) {
            handPaint.getPath().computeBounds(rectF,true);
            if (isInit) {
                left=rectF.left;
                top=rectF.top;
                isInit = false;
            }
            if(max_operate_width<handPaint.getWidth()){
                max_operate_width=handPaint.getWidth();
            }
            if (rectF.left < left) left = rectF.left;
            if (rectF.top < top) top = rectF.top;
            if (rectF.right > right) right = rectF.right;
            if (rectF.bottom > bottom) bottom = rectF.bottom;
        }
        // 按最大笔宽向外扩展，并限制在视图范围内
        left=left-max_operate_width;
        top=top-max_operate_width;
        right=right+max_operate_width;
        bottom=bottom+max_operate_width;
        if(left<0){
            left=0;
        }
        if(top<0){
            top=0;
        }
        if(right>mCacheBitmap.getWidth()){
            right=mCacheBitmap.getWidth();
        }
        if(bottom>mCacheBitmap.getHeight()){
            bottom=mCacheBitmap.getHeight();
        }
        // Edges are truncated to whole pixels. Strokes with no area (arrows that never left their
        // start point) leave nothing to crop.
        if ((int) (right - left) <= 0 || (int) (bottom - top) <= 0) return null;
        // The crop comes from the cache as of the last draw, and unlike getPaintBitmap it leaves
        // the strokes in place.
        return Bitmap.createBitmap(mCacheBitmap, (int) left, (int) top, (int) (right - left), (int) (bottom - top));
    }

    /**
     * Receives whether undo and redo are possible after each stroke ends and after back, forward
     * and reset.
     */
    public interface OperateCallback {
        void currentState(boolean backEnable, boolean forwardEnable);
    }
}
