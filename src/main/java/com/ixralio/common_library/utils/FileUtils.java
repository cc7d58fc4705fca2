/*
 * Helpers for the app's external private folders: resolve a named folder, creating it if absent,
 * and empty a folder recursively while keeping it.
 */
package com.ixralio.common_library.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
工具类
*/
public class FileUtils {

    /**
     应用外部私有目录下的文件夹 (不存在时创建)
     @param context 上下文
     @param dirName 文件夹名称
     @return 文件夹绝对路径
     */
    public static String getFilePath(Context context, String dirName) {
        File dir = context.getExternalFilesDir(dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     清空文件夹里的内容 (文件夹本身保留); null 或不存在时不做任何事
     @param path 文件夹路径
     */
    public static void clearDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are emptied before deletion because File.delete removes only empty
            // directories.
            if (file.isDirectory()) {
                clearDirectory(file.getAbsolutePath());
            }
            file.delete();
        }
    }
}
