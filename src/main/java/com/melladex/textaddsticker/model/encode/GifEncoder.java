/*
 * Writes a GIF to a destination path by feeding frames into an encoder built by GifFactory, and
 * passes its progress and finish events on to an optional callback. The constructor starts the
 * encoder with a listener. Callers then call addFrame for each frame and finishMake once at the
 * end. The listener reads the callback field only when an event fires, so setCallBack may come
 * after construction, though events before it are only logged.
 */
package com.melladex.textaddsticker.model.encode;

import android.util.Log;

import com.cs.core.GifFrame;
import com.cs.encoder.GifEncodeListener;
import com.cs.encoder.GifEncodeOption;
import com.cs.encoder.GifFactory;
import com.cs.encoder.MultiThreadEncoder;

public class GifEncoder implements Encoder{
    private static final String TAG = "GifEncoder";
    private MultiThreadEncoder mEncode;
    private String mPath;
    private GifEncodeOption mGifEncodeOption;
    private CallBack mCallBack;

    public GifEncoder(GifEncodeOption opt, String dstPath) {
        mGifEncodeOption = opt;
        this.mPath = dstPath;
        mEncode = GifFactory.encode(mPath, opt, new GifEncodeListener() {
            @Override
            public void onFrame(int index, int total) {
                Log.d(TAG, "onFrame() called with: index = [" + index + "], total = [" + total + "]");
                Log.d(TAG, "mCallBack:" + mCallBack);
                // Progress is passed on as the raw frame index, not a percentage: onFrame(3, 10)
                // gives updateProgress(3), and total is only logged.
                if (mCallBack != null){
                    mCallBack.updateProgress(index);
                }
            }

            @Override
            public void onFinish(boolean isSuccess) {
                if (mCallBack != null){
                    if (isSuccess) mCallBack.success(); else mCallBack.fail();
                }

            }
        });
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void addFrame(GifFrame data) {
        mEncode.addFrame(data);

    }

    @Override
    public void finishMake() {
        mEncode.finishMake();
    }

    public interface CallBack{
        void success();
        void fail();
        void updateProgress(int progress);
    }
}
