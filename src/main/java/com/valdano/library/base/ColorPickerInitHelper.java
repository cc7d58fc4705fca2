/*
 * Lazily created singleton whose init stores the given context in the public static BASECONTEXT
 * and registers an Android log adapter with Logger. The adapter omits thread info and method lines
 * and tags output "run". Code that reads BASECONTEXT sees null until init has run.
 */
package com.valdano.library.base;

import android.content.Context;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class ColorPickerInitHelper {
    public static Context BASECONTEXT;
    private static ColorPickerInitHelper colorPickerInitHelper;

    private ColorPickerInitHelper() {
    }

    /**
     * The instance is created on the first call and then returned on every later call; the check
     * and the assignment are not synchronized.
     */
    public static ColorPickerInitHelper getInstance() {
        if (null == colorPickerInitHelper) {
            colorPickerInitHelper = new ColorPickerInitHelper();
        }
        return colorPickerInitHelper;
    }

    public void init(Context context) {
        BASECONTEXT = context;
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // 不显示线程信息
                .methodCount(0)         // 显示没有偏移的方法行数
                .methodOffset(7)        // 隐藏内部方法调用到偏移量
                .tag("run")             // 自定义标签
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }
}
