package com.xinlan.imageeditlibrary.dragon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.task.StickerTask;
import com.xinlan.imageeditlibrary.editimage.view.StickerItem;
import com.xinlan.imageeditlibrary.editimage.view.TextStickerItem;

/**
 * @Description: 保存混合贴纸异步任务
 */
public class SaveMixStickerTask extends StickerTask {
    /**
     * Must be set before the task runs; handleImage and onPostResult use it without a null check.
     */
    private MixView mMixActivityImageEdit;
    private OnCallback mOnCallback;

    public SaveMixStickerTask(EditImageActivity activity) {
        super(activity);
    }

    public void setMixActivityImageEdit(MixView mixActivityImageEdit) {
        mMixActivityImageEdit = mixActivityImageEdit;
    }

    public void setOnCallback(OnCallback onCallback) {
        mOnCallback = onCallback;
    }



    @Override
    public void handleImage(Canvas canvas, Matrix matrix) {
        boolean isFirst = true;
        // Image stickers append the image matrix to their own matrix, which changes the item in
        // place. The bank is cleared afterwards in onPostResult.
        for (EditorItem item : mMixActivityImageEdit.getBank()) {
            item.setDrawHelpTool(false);
            if (item.getType() == EditorItem.TYPE_IMAGE) {
                StickerItem si = (StickerItem) item;
                // The image matrix is applied once, by the sticker's own matrix, so a transform
                // left by earlier text stickers is undone first.
                if (!isFirst) {
                    canvas.restore();
                    isFirst = true;
                }
                si.matrix.postConcat(matrix);
                si.draw(canvas);
            } else if (item.getType() == EditorItem.TYPE_TEXT) {
                TextStickerItem si = (TextStickerItem) item;
                // The canvas is saved and transformed before the first of a run of text stickers,
                // and stays that way until the next image sticker or the end.
                if (isFirst) {
                    initTextStickerCanvas(canvas, matrix);
                    isFirst = false;
                }
                si.drawText(canvas);
            }
        }
        // Balances the save in initTextStickerCanvas left by the last text stickers; no save is
        // open if the last sticker was an image.
        if (!isFirst) {
            canvas.restore();
        }
    }

    @Override
    public void onPostResult(Bitmap result) {
        // Clears the stickers before the callback, since their matrices were already changed while
        // drawing.
        mMixActivityImageEdit.clear();
        mOnCallback.call(result);
    }

    /**
     * Only translation and scale are taken from the matrix, so skew and rotation are ignored. The
     * offsets are cut to whole pixels, for example 12.7 becomes 12.
     */
    private void initTextStickerCanvas(Canvas canvas, Matrix matrix) {
        float[] mValues = new float[9];
        matrix.getValues(mValues);
        int offsetX = (int) mValues[Matrix.MTRANS_X];
        int offsetY = (int) mValues[Matrix.MTRANS_Y];
        float transScaleX = mValues[Matrix.MSCALE_X];
        float transScaleY = mValues[Matrix.MSCALE_Y];
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(transScaleX, transScaleY);
    }

    public interface OnCallback {
        void call(Bitmap bitmap);
    }
}
