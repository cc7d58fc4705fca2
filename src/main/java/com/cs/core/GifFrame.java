/*
 * Describes one animation frame: its index, timestamp, delay and a way to produce its bitmap.
 * FileFrame decodes an image file path lazily and caches the result. CacheFrame wraps a bitmap
 * already in memory. BaseGifFrame holds the fields they share. After release recycles the bitmap,
 * a FileFrame decodes the file again on the next genBitmap, while a CacheFrame returns null.
 */
package com.cs.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public interface GifFrame {
    int frameIndex();

    Long frameTime();

    int frameDelay();

    void setDelay(int delay);

    Bitmap genBitmap();

    void release();

    class FileFrame extends BaseGifFrame<String> {
        private Bitmap mCacheBitmap;

        public FileFrame(String source, int index, long time) {
            super(source, index, time);

        }

        public FileFrame(String source, int index, long time, int delay) {
            super(source, index, time);
            setDelay(delay);
        }

        @Override
        public Bitmap genBitmap() {
            // Decodes only when nothing is cached, so repeated calls share one bitmap; if decoding
            // yields null, the next call tries again.
            if (mCacheBitmap == null) {
                try {
                    mCacheBitmap = BitmapFactory.decodeFile(source);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return mCacheBitmap;
        }

        @Override
        public void release() {
            if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
                mCacheBitmap.recycle();
                // Clearing the field lets a later genBitmap decode a fresh bitmap.
                mCacheBitmap = null;
            }
        }
    }

    class CacheFrame extends BaseGifFrame<Bitmap> {
        public CacheFrame(Bitmap source, int index, long time) {
            super(source, index, time);
        }

        public CacheFrame(Bitmap source, int index, long time, int delay) {
            super(source, index, time);
            setDelay(delay);
        }

        @Override
        public Bitmap genBitmap() {
            return source;
        }

        @Override
        public void release() {
            if (source != null && !source.isRecycled()) {
                source.recycle();
                // With source cleared, genBitmap returns null from now on.
                source = null;
            }
        }
    }

    abstract class BaseGifFrame<T> implements GifFrame {
        protected T source;
        int frameIndex;
        long time;
        /**
         * Stays zero unless the four-argument constructor or setDelay assigns it.
         */
        private int mFrameDelay;

        public BaseGifFrame(T source, int index, long time) {
            this.source = source;
            this.frameIndex = index;
            this.time = time;
        }

        @Override
        public int frameIndex() {
            return frameIndex;
        }

        /**
         * The long is boxed on return.
         */
        @Override
        public Long frameTime() {
            return time;
        }

        @Override
        public int frameDelay() {
            return mFrameDelay;
        }

        @Override
        public void setDelay(int frameDelay) {
            mFrameDelay = frameDelay;
        }

    }
}
