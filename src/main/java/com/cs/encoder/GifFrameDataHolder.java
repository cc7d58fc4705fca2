/*
 * Carries one encoded frame's bytes and its order until the save task writes them.
 */
package com.cs.encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GifFrameDataHolder {
    public GifFrameDataHolder(ByteArrayOutputStream bout, int order) {
        this.bout = bout;
        this.order = order;
    }

    ByteArrayOutputStream bout = null;
    int order;

    public int getOrder() {
        return order;
    }

    /**
     * A null buffer, from a frame that was refused after a stop, writes nothing and still returns
     * true; an IOException is logged and returns false.
     */
    public boolean flush(OutputStream outputStream) {
        if (bout == null) {
            return true;
        }
        try {
            outputStream.write(bout.toByteArray());
            outputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
