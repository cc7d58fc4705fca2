/*
 * Binds three static native methods to the library loaded as native-lib, which the static
 * initializer loads the first time the class is used.
 */
package com.brivaza.jpeglib;

import android.graphics.Bitmap;

public class JpegPuzzleLib {

    static {
        System.loadLibrary("native-lib");
    }

    public native static int start(int width, String out, int page, int quality, long[] params);

    public native static void finish(long[] params);

    public native static int writeBitmap(long params, Bitmap mBitmap);
}
