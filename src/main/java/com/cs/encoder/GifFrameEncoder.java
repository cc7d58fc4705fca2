/*
 * Adapts GifEncoder so each frame can be encoded into its own stream. The header is written only
 * for the first frame, and finish flushes and resets per-frame state without writing a trailer.
 * writeGifEnd supplies the trailer once, after all frames.
 */
package com.cs.encoder;

import com.cs.encoder.base.GifEncoder;

import java.io.IOException;
import java.io.OutputStream;

public class GifFrameEncoder extends GifEncoder {

    public GifFrameEncoder() {
        super();
        firstFrame = false;
    }

    /**
     * Sizes below 1 fall back to 200, e.g. setSize(0, 120) gives 200 x 120.
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        if (width < 1) {
            width = 200;
        }
        if (height < 1) {
            height = 200;
        }
        sizeSet = true;
    }

    public void setFirstFrame(boolean isFirst) {
        firstFrame = isFirst;
    }

    public boolean start(OutputStream os) {
        if (os == null) return false;
        boolean ret = true;
        // closeStream false leaves the caller's stream open, since the caller reads the bytes
        // afterwards.
        closeStream = false;
        out = os;
        try {
            if (firstFrame) {
                writeString("GIF89a");
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }
        started = ret;
        return ret;
    }

    public boolean finish() {
        if (!started) return false;
        boolean ret = true;
        started = false;
        try {
            out.flush();
            if (closeStream) {
                out.close();
            }
        } catch (IOException e) {
            ret = false;
        }
        transIndex = 0;
        out = null;
        image = null;
        pixels = null;
        indexedPixels = null;
        colorTab = null;
        closeStream = false;
        firstFrame = false;
        return ret;
    }

    public static boolean writeGifEnd(OutputStream out) {
        try {
            // 0x3b is the GIF trailer byte that ends the file.
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
