package com.cs.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Closes each stream in turn; null entries are skipped and a failing close does not stop the rest.
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
