package com.ixralio.common_library.utils;

import android.content.Context;

/**
工具类
*/
public class DensityUtils {

    /**
     dp 转 px
     @param context 上下文
     @param dp dp 值
     @return 像素 (四舍五入)
     */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     sp 转 px
     @param context 上下文
     @param sp sp 值
     @return 像素 (四舍五入, 随系统字体缩放)
     */
    public static int sp2px(Context context, int sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }
}
