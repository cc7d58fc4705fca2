// Stand-in for the outside image-edit library's StickerItem (com.xinlan.imageeditlibrary.editimage.view),
// which no registry serves; written from its callers (dragon/MixView, dragon/SaveMixStickerTask): an image
// sticker of the mix view, an EditorItem of TYPE_IMAGE drawn through its public matrix.
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.xinlan.imageeditlibrary.dragon.EditorItem;
import com.xinlan.imageeditlibrary.dragon.EditorItemImpl;
import com.xinlan.imageeditlibrary.editimage.utils.RectUtil;

public class StickerItem extends EditorItemImpl {
    /**
     * Maps the sticker bitmap's pixels onto the view (position, scale and rotation); draw() uses it
     * as it is, so a matrix appended by the caller moves the drawing into another space.
     */
    public Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerItem(Context context) {
        super(context);
        helpBox = new RectF();
        deleteRect = new RectF();
        rotateRect = new RectF();
        detectDeleteRect = new RectF();
        detectRotateRect = new RectF();
    }

    /**
     * Centres the bitmap in the parent view, at most half the view's width wide, and selects it.
     */
    public void init(Bitmap addBit, View parentView) {
        bitmap = addBit;
        int width = Math.min(addBit.getWidth(), parentView.getWidth() / 2);
        float height = width * addBit.getHeight() / (float) addBit.getWidth();
        float left = (parentView.getWidth() - width) / 2f;
        float top = (parentView.getHeight() - height) / 2f;
        dstRect = new RectF(left, top, left + width, top + height);
        matrix.setRectToRect(new RectF(0, 0, addBit.getWidth(), addBit.getHeight()), dstRect,
                Matrix.ScaleToFit.FILL);
        updateHelpRects();
        setDrawHelpTool(true);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!isDrawHelpTool()) {
            return;
        }
        canvas.save();
        canvas.rotate(mRotate, helpBox.centerX(), helpBox.centerY());
        canvas.drawRect(helpBox, helpBoxPaint);
        canvas.drawBitmap(deleteBit, null, deleteRect, null);
        canvas.drawBitmap(rotateBit, null, rotateRect, null);
        canvas.restore();
    }

    /**
     * helpBox is the unrotated frame of the sticker; the handles sit on its top-left (delete) and
     * bottom-right (rotate) corners, and their touch rects follow the rotation.
     */
    private void updateHelpRects() {
        helpBox.set(dstRect);
        float half = helpToolsRect.width() / 2f;
        deleteRect.set(helpBox.left - half, helpBox.top - half, helpBox.left + half, helpBox.top + half);
        rotateRect.set(helpBox.right - half, helpBox.bottom - half, helpBox.right + half, helpBox.bottom + half);
        detectDeleteRect.set(deleteRect);
        detectRotateRect.set(rotateRect);
        RectUtil.rotateRect(detectDeleteRect, helpBox.centerX(), helpBox.centerY(), mRotate);
        RectUtil.rotateRect(detectRotateRect, helpBox.centerX(), helpBox.centerY(), mRotate);
    }

    @Override
    public int getType() {
        return EditorItem.TYPE_IMAGE;
    }

    @Override
    public void updatePos(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        dstRect.offset(dx, dy);
        updateHelpRects();
    }

    /**
     * Turns and scales the sticker around its centre as the rotate handle moves from (oldx, oldy)
     * to (newx, newy); a scale outside MIN_SCALE..MAX_SCALE is not taken.
     */
    @Override
    public void updateRotateAndScale(float oldx, float oldy, float newx, float newy) {
        float cx = dstRect.centerX();
        float cy = dstRect.centerY();
        float oldLen = (float) Math.hypot(oldx - cx, oldy - cy);
        float newLen = (float) Math.hypot(newx - cx, newy - cy);
        float scale = oldLen == 0 ? 1 : newLen / oldLen;
        if (mScale * scale < MIN_SCALE || mScale * scale > MAX_SCALE) {
            scale = 1;
        }
        float degrees = (float) Math.toDegrees(Math.atan2(newy - cy, newx - cx) - Math.atan2(oldy - cy, oldx - cx));
        mScale *= scale;
        mRotate += degrees;
        matrix.postScale(scale, scale, cx, cy);
        matrix.postRotate(degrees, cx, cy);
        RectUtil.scaleRect(dstRect, scale);
        updateHelpRects();
    }

    @Override
    public void setScale(float scale) {
        float cx = dstRect.centerX();
        float cy = dstRect.centerY();
        float factor = scale / mScale;
        mScale = scale;
        matrix.postScale(factor, factor, cx, cy);
        RectUtil.scaleRect(dstRect, factor);
        updateHelpRects();
    }

    @Override
    public void setRotate(float rotate) {
        matrix.postRotate(rotate - mRotate, dstRect.centerX(), dstRect.centerY());
        mRotate = rotate;
        updateHelpRects();
    }
}
