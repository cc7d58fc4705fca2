/*
 * Callbacks from MultiThreadEncoder: one per frame written, one when saving ends.
 */
package com.cs.encoder;

public interface GifEncodeListener {
    void onFrame(int frameIndex, int frameCount);

    void onFinish(boolean success);
}
