/*
 * Mutable encoding settings; DEFAULT is one shared instance that a frame call uses when given a
 * null option.
 */
package com.cs.encoder;

import android.util.Size;

public class GifEncodeOption {
    public int gifDelay = 10;
    public int repeat = 0;
    public int quality = 10;
    public int frameCount = 1000;
    public boolean reverse = false;
    public int palSize = 7;
    public int netsize = 256;
    public Size size;
    public static GifEncodeOption DEFAULT = new GifEncodeOption();
}
