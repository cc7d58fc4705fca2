/*
 * Keeps one application Context, set by init, for later lookup; asking before init throws a
 * RuntimeException.
 */
package com.cs.core;

import android.content.Context;

public class GifApp {
    private static Context context;

    public static void init(Context context) {
        GifApp.context = context;
    }

    public static Context getContext() {
        if (context == null) {
            throw new RuntimeException("not inited, need invoke App.init(Context)");
        }
        return context;
    }
}
