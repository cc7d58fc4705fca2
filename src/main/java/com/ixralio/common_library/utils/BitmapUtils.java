package com.ixralio.common_library.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
工具类
*/
public class BitmapUtils {

    /**
     位图回收
     @param bitmap 位图
     */
    public static void recycle(Bitmap bitmap) {
        // Null and already recycled bitmaps are ignored, so calling this twice does nothing the
        // second time.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     加载assets文件夹中的Bitmap
     @param context 上下文
     @param path 文件路径
     */
    public static Bitmap getAssetBitmap(Context context, String path) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        // Returns null if the asset cannot be opened. The stream is closed in every case.
        try {
            is = am.open(path);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeIO(is);
        }
        return null;
    }

    /**
     读取图片文件
     @param context 上下文
     @param filePath 文件地址
     */
    public static Bitmap getBitmap(Context context, String filePath) {
        Bitmap bitmap;
        // Q and above treat filePath as a content Uri string. Earlier versions treat it as a file
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            bitmap = getBitmapForUri(context, filePath);
        } else {
            bitmap = getBitmapForPath(context, filePath);
        }
        return bitmap;
    }

    /**
     读取图片文件
     @param context 上下文
     @param filePath 文件地址
     */
    public static Bitmap getBitmapForPath(Context context, String filePath) {
        // Any exception, including one thrown while rotating, is logged and gives null.
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            // The image is rotated only for a positive MediaStore angle, so 0 or an unknown file
            // keeps the decoded orientation.
            int angle = BitmapRotateUtils.getAngleForPath(context, filePath);
            if (angle > 0) {
                bitmap = rotateBitmap(angle, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     读取图片文件
     @param context 上下文
     @param uriPath 路径Uri
     */
    private static Bitmap getBitmapForUri(Context context, String uriPath) {
        InputStream inputStream = null;
        try {
            Bitmap bitmap;
            Uri uriFile = Uri.parse(uriPath);
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uriFile, "r");
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                inputStream = new FileInputStream(fd);
            }
            bitmap = BitmapFactory.decodeStream(inputStream);
            // The angle is looked up with the same Uri string, so uriPath must be a content Uri.
            int angle = BitmapRotateUtils.getAngleForUri(context, uriPath);
            if (angle > 0) {
                bitmap = rotateBitmap(angle, bitmap);
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeIO(inputStream);
        }
    }

    /**
     旋转图片
     @param angle 角度
     @param bitmap 原图
     */
    public static Bitmap rotateBitmap(final int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // createBitmap works out new bounds after the rotation, so a 90 degree turn of a 400x300
        // image gives 300x400. Passing true smooths the result.
        matrix.postRotate(angle);
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled only when a new bitmap was made. If createBitmap handed back the
        // same object, recycling it would destroy the result.
        if (bm == null) {
            bm = bitmap;
        }
        if (bitmap != null) {
            // 如果两个图像引用不同，进行回收操作
            if (bitmap != bm) {
                bitmap.recycle();
            }
        }
        return bm;
    }

    /**
     保存图片 (系统相册可见)
     @param context 上下文内容
     @param path 保存路径
     @param bitmap Bitmap
     */
    public static boolean saveBitmap(Context context, String path, Bitmap bitmap) {
        // Saves as PNG, which is lossless, so the quality value has no effect. The file is then
        // inserted into MediaStore and sent to the media scanner.
        return saveBitmap(context, path, bitmap, Bitmap.CompressFormat.PNG, 100, true, true);
    }

    /**
     保存图片 (系统相册不可见)
     @param context 上下文内容
     @param path 保存路径
     @param bitmap Bitmap
     */
    public static boolean saveBitmapToPrivate(Context context, String path, Bitmap bitmap) {
        // Writes the file only. There is no MediaStore insert and no scan, so galleries do not
        // list it.
        return saveBitmap(context, path, bitmap, Bitmap.CompressFormat.PNG, 100, false, false);
    }

    /**
     保存图片
     @param context 上下文内容
     @param path 保存路径
     @param bitmap Bitmap
     @param format 图片格式
     @param quality 质量 [0-100]
     @param saveSystem 保存到系统相片 (系统相册可见)
     @param refreshPictures 刷新照片 (系统相册可见)
     */
    public static boolean saveBitmap(Context context, String path, Bitmap bitmap,
                                     Bitmap.CompressFormat format, int quality, boolean saveSystem, boolean refreshPictures) {
        boolean flag = true;
        File photoFile = new File(path);
        // getParentFile() is used directly, so path needs a directory part. Missing directories
        // are created.
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(photoFile);
            // The file is written before the insert and the scan, since both read it from disk.
            // Returns false only when the file cannot be opened.
            bitmap.compress(format, quality, fos);
            if (saveSystem) {
                insertSystemPhotos(context, photoFile);
            }
            if (refreshPictures) {
                refreshPictures(context, photoFile);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            flag = false;
        } finally {
            IoUtils.closeIO(fos);
        }
        return flag;
    }

    /**
     保存图片到系统相册中
     @param context 上下文
     @param photoName 图片名称
     @param photoType 图片类型 PNG:"image/png"  JPG:"image/jpeg" JPEG:"image/jpeg" WEBP="image/webp"
     @param bitmap 图片数据
     @return uri
     */
    public static String saveBitmapToAlbum(Context context, String photoName, String photoType, Bitmap bitmap) {
        return saveBitmapToAlbum(context, photoName, photoType, bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     保存图片到系统相册中
     @param context 上下文
     @param photoName 图片名称
     @param photoType 图片类型 PNG:"image/png"  JPG:"image/jpeg" JPEG:"image/jpeg" WEBP="image/webp"
     @param bitmap 图片数据
     @param format 图片格式 (枚举类型)
     @param quality 质量 [0-100]
     @return uri
     */
    public static String saveBitmapToAlbum(Context context, String photoName,
                                           String photoType, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        OutputStream fos = null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, photoName);
        values.put(MediaStore.Images.Media.MIME_TYPE, photoType.endsWith("/*") ? "image/" + format.name().toLowerCase().replaceAll("_.*", "") : photoType); // "image/*": the type of format
        // Q and above place the image under DCIM through RELATIVE_PATH. Earlier versions give the
        // full file path in DATA, for example external storage root + "/DCIM/a.png" for the name
        // a.png.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + Environment.DIRECTORY_DCIM + "/" + photoName;
            values.put(MediaStore.Images.Media.DATA, path);
        }
        // A null Uri means the insert failed, and null is returned. Once a row exists, its Uri
        // string is returned whatever happens while writing.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try {
                fos = context.getContentResolver().openOutputStream(uri);
                if (fos != null) {
                    bitmap.compress(format, quality, fos);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeIO(fos);
            }
            return uri.toString();
        }
        return null;
    }

    /**
     插入到系统相册
     @param context 上下文
     @param photoFile 文件
     */
    private static void insertSystemPhotos(Context context, File photoFile) {
        try {
            // Copies the file into MediaStore with its file name as the title. A missing file is
            // only logged.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    photoFile.getAbsolutePath(), photoFile.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     刷新照片视频库
     @param context 上下文
     @param photoFile 文件
     */
    private static void refreshPictures(Context context, File photoFile) {
        Intent intent = new Intent();
        // Asks the media scanner to index this one file so galleries show it.
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(photoFile));
        context.sendBroadcast(intent);
    }

    /**
     加载bitmap图片
     @param context 上下文
     @param uriPath 路径地址
     @param reSize 重设大小
     */
    public static Bitmap loadBitmapOnSize(Context context, String uriPath, int reSize) {
        Bitmap bitmap;
        // Q and above treat uriPath as a content Uri string. Earlier versions treat it as a file
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            bitmap = loadBitmapOnSizeForUri(context, uriPath, reSize);
        } else {
            bitmap = loadBitmapOnSizeForPath(context, uriPath, reSize);
        }
        return bitmap;
    }

    /**
     加载bitmap图片，带旋转角度
     @param context 上下文
     @param filePath 文件地址
     @param reSize 重设大小
     */
    public static Bitmap loadBitmapOnSizeForPath(Context context, String filePath, int reSize) {
        Bitmap bitmap = getBitmapForPath(context, filePath);
        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        // The scale makes the longer side equal reSize. For example, 4000x3000 with reSize 1000
        // gives 0.25 and a 1000x750 result. A reSize larger than the longer side enlarges the
        // image.
        float scale = reSize * 1.0f / max;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);//放大缩小
        // Passing false means no filtering while scaling. The source is recycled afterwards, unless
        // createBitmap handed it back unchanged (already at reSize), so callers get only the result.
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        if (bm != bitmap) bitmap.recycle();
        return bm;
    }

    /**
     加载bitmap图片，带旋转角度
     @param context 上下文
     @param uriPath 路径地址
     @param reSize 重设大小
     */
    public static Bitmap loadBitmapOnSizeForUri(Context context, String uriPath, int reSize) {
        Bitmap bitmap = getBitmapForUri(context, uriPath);
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        // Same rule as the path variant: the longer side becomes reSize, and the aspect ratio is
        // kept.
        float scale = reSize * 1.0f / max;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);//放大缩小
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        if (bm != bitmap) bitmap.recycle();
        return bm;
    }


}
