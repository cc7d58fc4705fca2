/*
 * Holds the state shared by puzzle delegates: context, bean list, ref, cached size and a
 * main-thread handler that subclasses use to deliver callbacks. It also gives helpers to recycle
 * bitmaps and to open image input; subclasses supply puzzle and calculateSize.
 */
package com.melladex.textaddsticker.puzzle.delegate;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.melladex.textaddsticker.bean.PuzzleBean;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/**
 * Shared state for puzzle delegates. mSize holds the result of calculateSize; 0 means it has not
 * been computed yet, or not since the last setRef.
 */
public abstract class PuzzleDelegateImpl implements PuzzleDelegate {
    protected Context mContext;
    protected List<PuzzleBean> mPuzzleBeans;
    protected SaveCallback mSaveCallback;
    protected int ref;
    protected int mSize;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public PuzzleDelegateImpl(Context context, List<PuzzleBean> puzzleBeans, int ref) {
        mContext = context;
        mPuzzleBeans = puzzleBeans;
        this.ref = ref;
    }

    @Override
    public void setRef(int ref) {
        this.ref = ref;
        mSize = 0;
    }

    @Override
    public void setSaveCallback(SaveCallback saveCallback) {
        mSaveCallback = saveCallback;
    }

    @Override
    public SaveCallback getSaveCallback() {
        return mSaveCallback;
    }

    /**
     * A null or already recycled bitmap is skipped, so the same bitmap can be passed here more
     * than once.
     */
    protected void recycle(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return;
        bitmap.recycle();
    }

    /**
     * Content URIs go through the resolver only on Q and later; every other path, including a
     * content URI on older releases, is opened as a file. When the file is not found the error is
     * logged and null is returned, so callers must cope with a null stream.
     */
    protected InputStream getInputStream(String path) {
        InputStream inputStream = null;
        if (path.startsWith("content://") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = Uri.parse(path);
            try {
                inputStream = mContext.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                inputStream = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }

    /**
     * call receives where the image was saved, and fail receives the exception that stopped
     * saving.
     */
    public interface SaveCallback {
        void call(String outputPath);

        void fail(Exception e);
    }
}
