/*
 * Opens the system share chooser for one image, taking either a content Uri string or a plain file
 * path.
 */
package com.ixralio.common_library.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 分享文件
*/
public class ShareFileUtils {

    /**
     分享图片
     @param context 上下文
     @param path content Uri 字符串 (Android Q 起), 或文件路径 (经 FileProvider "包名.fileprovider" 转成 Uri)
     */
    public static void shareImage(Context context, String path) {
        Uri uri;
        if (path.startsWith("content://")) {
            uri = Uri.parse(path);
        } else {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the Uri without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享到");
        // Set on the chooser so a context that is not an Activity can start it.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
