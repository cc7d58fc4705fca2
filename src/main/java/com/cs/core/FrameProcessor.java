/*
 * Turns a GifFrame into another frame. The default copies bitmap, index and time into a
 * CacheFrame.
 */
package com.cs.core;

public interface FrameProcessor {
    FrameProcessor DEFAULT = new NoProcessor();
    GifFrame process(GifFrame frame);

    class NoProcessor implements FrameProcessor {
        @Override
        public GifFrame process(GifFrame frame) {
            // The three-argument constructor leaves the copy's delay at zero.
            return new GifFrame.CacheFrame(frame.genBitmap(),frame.frameIndex(),frame.frameTime());
        }
    }
}
