/*
 * Contract for an item placed on the mixing canvas: a type tag selects how it is drawn, and its
 * scale, rotation, lock state and hit rectangles let a touch handler pick, move, rotate or delete
 * it.
 */
package com.xinlan.imageeditlibrary.dragon;

import android.graphics.RectF;

public interface EditorItem {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_TEXT = 1;

    /**
     * Returns TYPE_IMAGE or TYPE_TEXT, and callers cast to the matching concrete class based on
     * this value.
     */
    public int getType();

    public void setTelegramer(EditorItemImpl.Telegramer mTelegramer);

    //图片放缩操作
    public float getScale();

    public void setScale(float scale);

    //图片旋转操作
    public float getRotate();

    public void setRotate(float rotate);

    public boolean isDrawHelpTool();

    public void setDrawHelpTool(boolean isDrawHelpTool);
    /**
     * 判断Item是否处于锁定状态
     */
    public boolean isLock();

    public void setLock(boolean isLock);

    public RectF getDeleteRect();

    public RectF getRotateRect();

    public RectF getHelperBox();

    /**
     * 更新图片位置
     */
    public void updatePos(final float dx, final float dy);

    /**
     * 更新缩放和旋转
     */
    public void updateRotateAndScale(final float oldx, final float oldy, final float newx, final float newy);

}
