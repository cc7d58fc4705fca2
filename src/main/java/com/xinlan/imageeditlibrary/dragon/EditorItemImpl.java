/*
 * Shared base for canvas items: the constructor builds a black 4-pixel stroke paint for the helper
 * frame and decodes the delete and rotate icon bitmaps, and subclasses fill in the rectangles and
 * implement the type and the movement. Scale, rotation, lock and helper-frame visibility live
 * here, and the touch handler reads them through these accessors.
 */
package com.xinlan.imageeditlibrary.dragon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.xinlan.imageeditlibrary.R;

public abstract class EditorItemImpl implements EditorItem {
    protected float mScale = 1f; //图片缩放比例
    protected float mRotate; //图片旋转角度
    /**
     * Scale bounds are kept as fields for subclasses to use; nothing in this class clamps mScale
     * against them.
     */
    protected float MIN_SCALE = 0.15f;
    protected float MAX_SCALE = 3f;
    protected boolean isDrawHelpTool = false; //图片旋转缩放操作界面
    protected RectF dstRect; //图片原始尺寸
    protected RectF deleteRect;
    protected RectF detectDeleteRect;//用来盛放delete的矩形框
    protected RectF rotateRect;
    protected RectF detectRotateRect;// 用来检测旋转对象的选择框
    protected RectF helpBox;//边框工具，绘制旋转缩放操作
    protected Paint helpBoxPaint;//绘制实线框
    protected Bitmap deleteBit; //左上角删除图标
    protected Bitmap rotateBit;//右下角旋转图标
    protected Rect helpToolsRect;
    protected Context mContext;
    private boolean isLock;//当前图片状态
    protected Telegramer mTelegramer;

    public EditorItemImpl(Context context) {
        this.helpBoxPaint = new Paint();
        this.mContext = context;
        helpBoxPaint.setColor(Color.BLACK);
        helpBoxPaint.setStyle(Paint.Style.STROKE);
        helpBoxPaint.setAntiAlias(true);
        helpBoxPaint.setStrokeWidth(4f);
        // These fields are always null when the constructor runs, so every instance decodes its
        // own copies of both icons. helpToolsRect covers the whole delete icon bitmap.
        if (deleteBit == null) {
            deleteBit = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.sticker_delete);
            helpToolsRect = new Rect(0, 0,
                    deleteBit.getWidth(), deleteBit.getHeight());
        }
        if (rotateBit == null) {
            rotateBit = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.sticker_rotate);
        }
    }

    @Override
    public void setTelegramer(Telegramer mTelegramer) {
        this.mTelegramer = mTelegramer;
    }

    public float getScale() {
        return mScale;
    }

    public float getRotate() {
        return mRotate;
    }

    public boolean isDrawHelpTool() {
        return isDrawHelpTool;
    }

    public void setDrawHelpTool(boolean isDrawHelpTool) {
        this.isDrawHelpTool = isDrawHelpTool;
    }

    @Override
    public RectF getHelperBox() {
        return helpBox;
    }

    /**
     * Returns the detection rectangle, not deleteRect, so hit testing uses whatever area
     * subclasses put in detectDeleteRect; getRotateRect works the same way.
     */
    public RectF getDeleteRect() {
        return detectDeleteRect;
    }

    public RectF getRotateRect() {
        return detectRotateRect;
    }

    /**
     * 判断Item是否处于锁定状态
     */
    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    /**
     * Callback that passes a position delta out of an item; it is set through setTelegramer.
     */
    public interface Telegramer {
        public void emit(float dx, float dy);
    }


}
