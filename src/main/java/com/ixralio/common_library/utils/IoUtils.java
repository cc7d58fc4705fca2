/*
 * Closes a stream without throwing, so it can sit in finally blocks; an IOException from close is
 * printed and dropped.
 */
package com.ixralio.common_library.utils;

import java.io.Closeable;
import java.io.IOException;

/**
工具类
*/
public class IoUtils {

    /**
     关闭流 (null 时不做任何事)
     @param closeable 流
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
