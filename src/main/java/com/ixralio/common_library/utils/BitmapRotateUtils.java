/*
 * Reads an image's rotation in degrees from the MediaStore orientation column, giving 0 whenever
 * no value is found. getAngle picks the lookup by platform level. From Android Q on, the string is
 * parsed as a content Uri and queried directly. Before Q, it is treated as a file path, matched
 * against the DATA column of external images to find a row id, and that row's Uri is queried.
 */
package com.ixralio.common_library.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class BitmapRotateUtils {

    /**
     获取旋转角度

     @param context 上下文
     @param path 文件地址
     @return 角度
     */
    public static int getAngle(Context context, String path) {
        int angle;
        // From Q on, callers must pass a content Uri string here, not a file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            angle = getAngleForUri(context, path);
        } else {
            angle = getAngleForPath(context, path);
        }
        return angle;
    }

    /**
     获取旋转角度
     @param path 文件地址
     */
    public static int getAngleForPath(Context context, String path) {
        Uri uri = queryUriForImage(context, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // No matching MediaStore row means no known rotation.
        if(uri == null) return 0;
        Cursor cursor = context.getContentResolver().query(
                uri, null, null, null, null);

        if (cursor == null) {
            return 0;
        }
        cursor.moveToFirst();
        String orientation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
        cursor.close();
        if (TextUtils.isEmpty(orientation)){
            return 0;
        }else {
            // The value is degrees stored as text, e.g. "90" gives 90.
            return Integer.parseInt(orientation);
        }
    }

    /**
     获取旋转角度
     @param path Uri
     */
    public static int getAngleForUri(Context context, String path) {
        Uri uri = Uri.parse(path);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor == null) {
            return 0;
        }
        // No row or no orientation column (a Uri outside MediaStore) gives 0.
        int column = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
        String orientation = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
        cursor.close();
        if (TextUtils.isEmpty(orientation)){
            return 0;
        }else {
            return Integer.parseInt(orientation);
        }        
    }


    private static Uri queryUriForImage(Context context, String filePath, Uri databaseUri) {
        String selection = MediaStore.Images.Media.DATA + "=?";
        // A relative path is made absolute so it can equal the full path stored in DATA.
        String[] selectionArgs = new String[]{new File(filePath).getAbsolutePath()};
        Cursor cursor = context.getContentResolver().query(databaseUri, null, selection, selectionArgs, null);
        int filesId = -1;

        if (cursor == null) return null;
        if (cursor != null) {
            cursor.moveToFirst();
            // The first column of the first row is taken as the id; an empty result keeps -1.
            if (!cursor.isAfterLast()) filesId = cursor.getInt(0);
            cursor.close();
        }
        if (filesId == -1) return null;
        // E.g. id 42 yields the external images Uri with 42 appended as a path segment.
        return Uri.withAppendedPath(databaseUri, String.valueOf(filesId));
    }


}
