/*
 * GIF frame whose image is decoded from a file path the first time it is requested and reused
 * after that, until release recycles it.
 */
package com.melladex.textaddsticker.model.encode;

import android.graphics.Bitmap;

import com.cs.core.GifFrame;
import com.ixralio.common_library.utils.BitmapUtils;
import com.ixralio.map.base.BaseApplication;

public class PhotoFrame extends GifFrame.BaseGifFrame<String> {
    private Bitmap mCacheBitmap;

    public PhotoFrame(String source, int index, long offset) {
        super(source, index, offset);
    }

    public PhotoFrame(String source, int index, long offset,int delay) {
        super(source, index, offset);
        setDelay(delay);
    }

    @Override
    public Bitmap genBitmap() {
        // A failed decode is logged and leaves the cache null, so this call returns null and the
        // next call tries the decode again.
        if (mCacheBitmap == null){
            try {
                mCacheBitmap = BitmapUtils.getBitmapForPath(BaseApplication.context,source);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mCacheBitmap;
    }

    @Override
    public void release() {
        if (mCacheBitmap != null && !mCacheBitmap.isRecycled()){
            mCacheBitmap.recycle();
        }
    }
}
