// Stand-in for the outside image-edit library's StickerTask (com.xinlan.imageeditlibrary.editimage.task),
// which no registry serves; written from its caller dragon/SaveMixStickerTask: an AsyncTask that draws the
// stickers (handleImage) onto a copy of the edited picture and hands the result to onPostResult.
package com.xinlan.imageeditlibrary.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

public abstract class StickerTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private final EditImageActivity mActivity;
    /**
     * Screen to picture pixels: the inverse of the image view's matrix, read on the main thread.
     */
    private final Matrix mScreenToImage = new Matrix();

    public StickerTask(EditImageActivity activity) {
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        mActivity.imageView.getImageMatrix().invert(mScreenToImage);
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        Bitmap result = params[0].copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        handleImage(canvas, mScreenToImage);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onPostResult(result);
    }

    /**
     * Draws onto the canvas of the picture copy; matrix maps screen coordinates to picture pixels.
     */
    public abstract void handleImage(Canvas canvas, Matrix matrix);

    public abstract void onPostResult(Bitmap result);
}
