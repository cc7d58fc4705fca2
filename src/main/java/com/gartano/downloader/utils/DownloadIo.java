/*
 * Closes a stream quietly: null is skipped, and an IOException from close is printed, never
 * thrown.
 */
package com.gartano.downloader.utils;

import java.io.Closeable;
import java.io.IOException;

public class DownloadIo {

    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
