package com.evrato.gifmaker.sticker.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp and sp to pixels for the context's display, rounded to the nearest pixel.
 */
public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(Context context, int sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
