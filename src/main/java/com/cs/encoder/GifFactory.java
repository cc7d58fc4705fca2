/*
 * Holds one lazily created, process-wide thread pool and starts a new MultiThreadEncoder on it for
 * each encode request.
 */
package com.cs.encoder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GifFactory {
    private OnGifMakerListener mOnGifMakerListener;
    private ExecutorService mExecutor;
    static GifFactory maker;

    public GifFactory setMakeListener(OnGifMakerListener listener) {
        mOnGifMakerListener = listener;
        return this;
    }

    private GifFactory() {
        // Three threads, so at most three frames across all running encoders are encoded at once.
        mExecutor = Executors.newScheduledThreadPool(3);
    }

    public interface OnGifMakerListener {

        void onMakeGifSucceed(String gifPath);
    }

    /**
     * Each call gets its own encoder, but all of them share this pool.
     */
    public static synchronized MultiThreadEncoder encode(String outFilePath, GifEncodeOption option, GifEncodeListener listener) {
        if (maker == null) {
            maker = new GifFactory();
        }
        MultiThreadEncoder encoder = new MultiThreadEncoder(maker.mExecutor, option);
        encoder.start(outFilePath, listener);
        return encoder;
    }

    /**
     * Shuts down the shared pool and drops the singleton, so the next encode builds a new pool.
     */
    public void destory() {
        mExecutor.shutdown();
        maker = null;
    }
}
