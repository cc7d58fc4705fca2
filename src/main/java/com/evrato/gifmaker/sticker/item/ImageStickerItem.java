/*
 * Sticker that draws one bitmap taken from an ImageStickerBean. setData fits and centres the
 * bitmap in the parent view, which sets dstRect (the drawn area) and helpBox (dstRect grown by
 * border_padding), then places the corner rects. After that, adjustPosition keeps dstRect tied to
 * helpBox, and scale and rotation reach the bitmap only through mMatrix when it is drawn. setData
 * reads the parent's width and height, so the parent must already be laid out.
 */
package com.evrato.gifmaker.sticker.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.evrato.gifmaker.sticker.bean.ImageStickerBean;
import com.evrato.gifmaker.sticker.bean.StickerBean;
import com.evrato.gifmaker.sticker.utils.BitmapRecycleUtils;

public class ImageStickerItem extends EditorItemImpl {

    protected RectF dstRect;
    private ImageStickerBean imageStickerBean;
    private Rect srcRect;
    public Bitmap bitmap;

    private Paint dstPaint = new Paint();

    public ImageStickerItem(Context context, View parentView) {
        super(context, parentView);
        dstPaint = new Paint();
        dstPaint.setAntiAlias(true);
        dstPaint.setDither(true);
    }

    @Override
    public void setData(StickerBean stickerBean) {
        if (stickerBean == null) {
            return;
        }
        // A bean of any other StickerBean type throws ClassCastException here.
        imageStickerBean = (ImageStickerBean) stickerBean;
        bitmap = imageStickerBean.getBitmap();

        initHelpBox(bitmap, parentView);

        // Each corner square has side 2 * button_width_half and is centred on a helpBox corner.
        // The detect copies start out equal to the plain ones.
        leftTopRect.set(helpBox.left - button_width_half,
                helpBox.top - button_width_half,
                helpBox.left + button_width_half,
                helpBox.top + button_width_half);


        rightBottomRect.set(helpBox.right - button_width_half,
                helpBox.bottom - button_width_half,
                helpBox.right + button_width_half,
                helpBox.bottom + button_width_half);

        rightTopRect.set(helpBox.right - button_width_half,
                helpBox.top - button_width_half,
                helpBox.right + button_width_half,
                helpBox.top + button_width_half);

        leftBottomRect.set(helpBox.left - button_width_half,
                helpBox.bottom - button_width_half,
                helpBox.left + button_width_half,
                helpBox.bottom + button_width_half);

        detectRightBottomRect.set(rightBottomRect);
        detectRightTopRect.set(rightTopRect);
        detectLeftTopRect.set(leftTopRect);
        detectLeftBottomRect.set(leftBottomRect);
        detectHelpBox.set(helpBox);
    }

    @Override
    public StickerBean getData() {
        return imageStickerBean;
    }

    /**
     * Sizes the bitmap along its longer side. That side is capped at half the parent width, and
     * when it is below 200px the fitted side is set to 200; the other side follows the aspect
     * ratio.
     */
    private void initHelpBox(Bitmap bitmap, View parentView) {
        int mBitmapMaxWidth = 200;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ratio = w * 1f / h;

        srcRect = new Rect(0, 0, w, h);
        float left = 0;
        float top = 0;

        int max = Math.max(w, h);

        int width;
        int height;

        int mTotalWidth = parentView.getWidth() >> 1;
        // Example: in a 1080x1920 parent, a 1000x500 bitmap (ratio 2) is capped to 540x270 at left
        // 270, top 825. A 100x50 one becomes 200x100. A square bitmap (ratio 1) takes the height
        // branch.
        if (ratio > 1) {
            width = w;
            height = h;
            if (max > mTotalWidth) {
                width = mTotalWidth;
            }
            if (max < mBitmapMaxWidth) {
                width = mBitmapMaxWidth;
            }
            height = (int) (width / ratio);
        } else {
            width = w;
            height = h;
            if (max > mTotalWidth) {
                height = mTotalWidth;
            }
            if (max < mBitmapMaxWidth) {
                height = mBitmapMaxWidth;
            }
            width = (int) (height * ratio);
        }

        left = (parentView.getWidth() >> 1) - (width >> 1);
        top = (parentView.getHeight() >> 1) - (height >> 1);
        float right = left + width;
        float bottom = top + height;
        dstRect = new RectF(left, top, right, bottom);
        // A new RectF replaces helpBox, so any reference held to the old box stops following the
        // sticker.
        helpBox = new RectF(left - border_padding,
                top - border_padding,
                right + border_padding,
                bottom + border_padding);

        isDrawHelpTool = true;

    }


    @Override
    public void draw(Canvas canvas) {
        draw(canvas, isDrawHelpTool);
    }

    public void draw(Canvas canvas, boolean isDrawHelpeTool) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The layer confines the matrix to the bitmap and box; after restoreToCount, the icons are
        // drawn without it at the detect rects, which already carry scale and rotation.
        int saveCount = canvas.saveLayer(0, 0, parentView.getWidth(), parentView.getHeight(), helpBoxPaint);
        canvas.setMatrix(mMatrix);
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);

        if (isDrawHelpeTool) {
            // The outline is drawn inside the matrix, so it turns and scales with the bitmap.
            canvas.drawRoundRect(helpBox, 10, 10, helpBoxPaint);
        }

        canvas.restoreToCount(saveCount);
        if (isDrawHelpeTool) {
            canvas.drawBitmap(rightTopBit, null, detectRightTopRect, null);
            canvas.drawBitmap(rightBottomBit, null, detectRightBottomRect, null);
            canvas.drawBitmap(rightBottomBit, null, detectLeftTopRect, null);
        }
    }

    @Override
    protected void adjustPosition() {
        super.adjustPosition();
        // dstRect comes from the unscaled helpBox shrunk by border_padding on each side.
        dstRect.set(helpBox.left + border_padding, helpBox.top + border_padding, helpBox.right - border_padding, helpBox.bottom - border_padding);
    }

    @Override
    public void destroy() {
        // The bean's bitmap is handed on too; draw checks isRecycled, so a later draw paints
        // nothing once that bitmap is recycled.
        super.destroy();
        BitmapRecycleUtils.recyle(bitmap);
    }
}
