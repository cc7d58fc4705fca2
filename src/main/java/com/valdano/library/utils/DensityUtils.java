package com.valdano.library.utils;

import android.content.Context;

import com.valdano.library.base.ColorPickerInitHelper;

/**
 * dp to pixel conversion and screen size. The calls without a context use the context kept by
 * {@link ColorPickerInitHelper#init(Context)}.
 */
public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp) {
        return dp2px(ColorPickerInitHelper.BASECONTEXT, dp);
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        return ColorPickerInitHelper.BASECONTEXT.getResources().getDisplayMetrics().widthPixels;
    }
}
