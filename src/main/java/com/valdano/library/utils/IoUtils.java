package com.valdano.library.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes the stream, ignoring null and any error while closing.
     */
    public static void closeIO(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
