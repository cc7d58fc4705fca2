/*
 * Returns an image's upright size as [width, height], read from the MediaStore width and height
 * columns. getSize chooses by platform level. From Android Q on, the string is queried as a
 * content Uri; before Q, it is a file path resolved to a row Uri through the DATA column. Both
 * branches then ask BitmapRotateUtils.getAngle for the rotation and swap the two values for 90 or
 * 270 degrees. Null means no row or no cursor was found.
 */
package com.ixralio.common_library.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/**
工具类
*/
public class BitmapSizeUtils {

    /**
     获取位图尺寸
     @param context 上下文
     @param path 文件路径
     @return 尺寸数组 [宽, 高]
     */
    public static int[] getSize(Context context, String path) {
        int[] appSize = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appSize = getSizeForUri(context, path);
        } else {
            appSize = getSizeForPath(context, path);
        }
        return appSize;
    }

    /**
     获取位图尺寸
     @param context 上下文
     @param path 文件路径
     @return 尺寸数组 [宽, 高]
     */
    public static int[] getSizeForPath(Context context, String path) {
        Uri uri = queryUriForImage(context, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (uri == null) {
            return null;
        }
        // This second query on the row Uri reads the stored width and height.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        int w = cursor.getInt(cursor.getColumnIndex("width"));
        int h = cursor.getInt(cursor.getColumnIndex("height"));
        cursor.close();
        int[] appSize = new int[2];
        int angle = BitmapRotateUtils.getAngle(context, path);
        // A quarter turn swaps the axes: a 4000 by 3000 row at 90 or 270 gives [3000, 4000], while
        // 0 or 180 keep [4000, 3000].
        if (angle == 90 || angle == 270) {
            appSize[0] = h;
            appSize[1] = w;
        } else {
            appSize[0] = w;
            appSize[1] = h;
        }

        return appSize;
    }

    /**
     获取位图尺寸
     @param context 上下文
     @param path 文件路径
     @return 尺寸数组 [宽, 高]
     */
    public static int[] getSizeForUri(Context context, String path) {
        Uri uri = Uri.parse(path);
        if (uri == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        // A deleted item leaves no row: null, as for a null cursor.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        int w = cursor.getInt(cursor.getColumnIndex("width"));
        int h = cursor.getInt(cursor.getColumnIndex("height"));
        cursor.close();
        int[] appSize = new int[2];
        // getAngle runs its own query on the same string.
        int angle = BitmapRotateUtils.getAngle(context, path);
        if (angle == 90 || angle == 270) {
            appSize[0] = h;
            appSize[1] = w;
        } else {
            appSize[0] = w;
            appSize[1] = h;
        }

        return appSize;
    }

    private static Uri queryUriForImage(Context context, String filePath, Uri databaseUri) {
        String selection = MediaStore.Images.Media.DATA + "=?";
        // This is the same lookup as the one in BitmapRotateUtils: the absolute path is matched
        // against DATA, and the first column of the first row becomes the id.
        String[] selectionArgs = new String[]{new File(filePath).getAbsolutePath()};
        Cursor cursor = context.getContentResolver().query(databaseUri, null, selection, selectionArgs, null);
        int filesId = -1;

        if (cursor == null) return null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) filesId = cursor.getInt(0);
            cursor.close();
        }
        // An unmatched path yields null, which getSizeForPath returns as its result.
        if (filesId == -1) return null;
        return Uri.withAppendedPath(databaseUri, String.valueOf(filesId));
    }

}
