/*
 * Maps a download URL to three files in one download folder, all named by the URL's MD5 in hex:
 * the finished file keeps the URL's extension, the partial file ends in .tmp and the progress
 * record in .dl, so the same URL always finds its earlier partial download. It also opens the
 * system installer for a downloaded APK.
 */
package com.gartano.downloader.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DLFileUtils {

    private static final String DIR = "download";

    /*
    * 下载完成后的文件：download 目录下，以 url 的 md5 加上 url 的文件后缀命名
    * */
    public static File getDestFile(Context context, String url) {
        return new File(getDownloadDir(context), md5(url) + getExtension(url));
    }

    /*
    * 下载中的文件
    * */
    public static File getDestCacheFile(Context context, String url) {
        return new File(getDownloadDir(context), md5(url) + ".tmp");
    }

    /*
    * 记录总长度与已下载长度的文件
    * */
    public static File getDestDataFile(Context context, String url) {
        return new File(getDownloadDir(context), md5(url) + ".dl");
    }

    /**
     * 打开安装界面
     *
     * @return 文件不存在时返回 false
     */
    public static boolean intall(Context context, File apk, String fileProvider) {
        if (apk == null || !apk.exists()) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, fileProvider, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an Activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    private static File getDownloadDir(Context context) {
        // The app's external files folder when external storage is available, else a folder of the
        // same name under internal files.
        File dir = context.getExternalFilesDir(DIR);
        if (dir == null) dir = new File(context.getFilesDir(), DIR);
        dir.mkdirs();
        return dir;
    }

    private static String getExtension(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            // Signum 1 reads the digest as a positive number, and %032x keeps leading zeros so the
            // name is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        }
    }
}
