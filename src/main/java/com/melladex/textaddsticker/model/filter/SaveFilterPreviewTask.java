/*
 * Renders a filter preview off the UI thread and writes it as a PNG. doInBackground copies the
 * first bitmap argument, filters it through the enum, compresses it into the given file and yields
 * the given path string. onPostExecute then hands that string to the callback on the UI thread. If
 * the file cannot be opened, the result is null instead, so the callback must accept a null path.
 */
package com.melladex.textaddsticker.model.filter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.valdano.library.utils.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SaveFilterPreviewTask extends AsyncTask<Bitmap, Void, String> {
    private FilterItemGenerator.FilterEnum mFilterEnum;
    private String mPath;
    private File mFile;
    private OnSaveCallback mOnSaveCallback;

    public SaveFilterPreviewTask(FilterItemGenerator.FilterEnum filterEnum, String path, File file) {
        mFilterEnum = filterEnum;
        mPath = path;
        mFile = file;
    }

    public interface OnSaveCallback {
        void call(String path);
    }

    public void setOnSaveCallback(OnSaveCallback onSaveCallback) {
        mOnSaveCallback = onSaveCallback;
    }


    @Override
    protected String doInBackground(Bitmap... params) {
        // Locking on String.class gives every instance one shared lock, so saves run one at a time
        // even on a parallel executor.
        synchronized (String.class) {
            if (!mFile.getParentFile().exists()) {
                mFile.getParentFile().mkdirs();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(mFile);
                // The filter receives a mutable ARGB_8888 copy, not the caller's bitmap.
                Bitmap originBitmap = Bitmap.createBitmap(params[0].copy(Bitmap.Config.ARGB_8888, true));
                Bitmap bitmap = mFilterEnum.filterBitmap(originBitmap);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                return mPath;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    IoUtils.closeIO(fileOutputStream);
                }

            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (mOnSaveCallback != null) mOnSaveCallback.call(s);
    }
}
