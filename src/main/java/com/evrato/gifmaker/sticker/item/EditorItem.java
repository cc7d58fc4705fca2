/*
 * Contract for a sticker item placed on the canvas. The item carries its StickerBean, draws
 * itself, moves by deltas, and turns and scales from an old and a new point pair. It reports
 * rotate and scale to registered callbacks, can be locked, and exposes its helper box and four
 * corner rects.
 */
package com.evrato.gifmaker.sticker.item;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.evrato.gifmaker.sticker.bean.StickerBean;
import com.evrato.gifmaker.sticker.callback.StateCallback;

import java.util.List;

public interface EditorItem {

    StickerBean getData();


    void setData(StickerBean t);

    void updateRotateAndScale(float ox, float oy, float nx, float ny);


    void draw(Canvas canvas);


    List<StateCallback> getStateCallbacks();


    void setRotate(float rotate);


    void setScale(float scale);


    float getScale();


    float getRotate();


    void addStateCallback(StateCallback callback);


    boolean isLock();


    void setLock(boolean lock);


    void updatePos(final float dx, final float dy);


    boolean isDrawHelpTool();


    void setDrawHelpTool(boolean drawHelpTool);


    RectF getHelperBox();

    RectF getRightTopRect();


    RectF getLeftTopRect();


    RectF getLeftBottomRect();


    RectF getRightBottomRect();


    void destroy();
}
