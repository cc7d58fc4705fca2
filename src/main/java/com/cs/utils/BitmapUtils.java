/*
 * Decodes images from a file path or an app resource at a reduced size, writes bitmaps to files in
 * a chosen format, and recycles bitmaps. A sized decode first reads only the bounds.
 * getBestOptions then fits the requested box to the image's aspect ratio and picks a power-of-two
 * inSampleSize. After the full decode, createScaleBitmap shrinks the result to the fitted size.
 * The fitted size is passed between those two steps through the static fields, so getBestOptions
 * must run right before createScaleBitmap.
 */
package com.cs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap格式转换帮助类
 *
 */
public class BitmapUtils {

    /**
     * Fitted width, written by getBestOptions and read by the createScaleBitmap call later in the
     * same decode.
     */
    private static int mDesiredWidth;// 期望最佳宽度

    private static int mDesiredHeight;// 期望最佳高度

    /**
     * 获取bitmap尺寸
     *
     * @param imagePath
     * @return
     */
    public static BitmapFactory.Options getBitmapSize(String imagePath) {
        // Reads outWidth and outHeight without allocating pixels, then clears the flag so the
        // options can drive a full decode. Paths that PathUtils.isImagePath rejects report 0 by 0.
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (PathUtils.isImagePath(imagePath)) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inJustDecodeBounds = false;
        } else {
            options.outWidth = 0;
            options.outHeight = 0;
        }
        return options;
    }

    /**
     * 压缩文件至指定路径
     *
     * @param bitmap
     * @param newfile
     * @param format
     * @param quality
     * @param isRecycle
     * @return
     */
    public static File compressImage(Bitmap bitmap, File newfile, Bitmap.CompressFormat format, int quality, boolean isRecycle) {
        try {
            // Creates newfile, or truncates it if it already exists.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newfile));
            bitmap.compress(format, quality, bos);
            bos.flush();
            bos.close();
            // Recycling happens only after the stream is flushed and closed; an IOException skips
            // it, leaves the bitmap usable and returns null.
            if (isRecycle) {
                recycleBitmaps(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return newfile;
    }

    /**
     * 压缩图片至指定路径，默认同时回收bitmap源
     *
     * @param bitmap
     * @param newfile
     * @param format
     * @param quality
     * @return
     */
    public static File compressImage(Bitmap bitmap, File newfile, Bitmap.CompressFormat format, int quality) {
        // Recycles the bitmap after a successful write, so callers must not use it afterwards.
        return compressImage(bitmap, newfile, format, quality, true);
    }

    /**
     * 从资源中获取图片
     *
     * @param context   上下文
     * @param fileResId 图片id
     * @return
     */
    public static Bitmap decodeRes(Context context, int fileResId, int width, int height) {
        BitmapFactory.Options optionsOri = new BitmapFactory.Options();
        optionsOri.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), fileResId, optionsOri);
        BitmapFactory.Options options = getBestOptions(optionsOri, width, height);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), fileResId, options);
        bitmap = createScaleBitmap(bitmap, mDesiredWidth, mDesiredHeight);
        return bitmap;

    }

    /**
     * 从指定路径中获取图片
     *
     * @param pathName 图片路径
     * @return
     */
    public static Bitmap decodeFile(String pathName, int width, int height) {
        BitmapFactory.Options optionsOri = new BitmapFactory.Options();
        optionsOri.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, optionsOri);
        BitmapFactory.Options options = getBestOptions(optionsOri, width, height);
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        bitmap = createScaleBitmap(bitmap, mDesiredWidth, mDesiredHeight);
        return bitmap;
    }

    /**
     * 获取最佳化option
     * @param options
     * @param outWidth
     * @param outHeight
     * @return
     */
    private static BitmapFactory.Options getBestOptions(BitmapFactory.Options options, int outWidth, int outHeight) {
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;

        // A 1000x500 image asked for 200x200 fits to 200x100, and calculateBestInSampleSize then
        // returns 4.
        mDesiredWidth = getResizedDimension(outWidth, outHeight, actualWidth, actualHeight);
        mDesiredHeight = getResizedDimension(outHeight, outWidth, actualHeight, actualWidth);

        int inSampleSize = calculateBestInSampleSize(actualWidth, actualHeight, mDesiredWidth, mDesiredHeight);
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * 计算最佳缩放比例
     *
     * @param actualWidth
     * @param actualHeight
     * @param desiredWidth
     * @param desiredHeight
     * @return
     */
    private static int calculateBestInSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {

        double widthScale = (double) actualWidth / desiredWidth;
        double heightScale = (double) actualHeight / desiredHeight;
        double wantedScale = Math.min(widthScale, heightScale);

        float n = 1.0f;
        // Stops at the largest power of two within the smaller ratio, so the decoded image is
        // never smaller than the target. Ratios of 5 give n = 1, 2, 4, and an image already
        // smaller than the target gets 1.
        while ((n * 2) <= wantedScale) {
            n *= 2;
        }
        return (int) n;
    }

    /**
     * 创建一个新的压缩图片
     *
     * @param tempBitmap
     * @param desiredWidth
     * @param desiredHeight
     * @return
     */
    private static Bitmap createScaleBitmap(Bitmap tempBitmap, int desiredWidth, int desiredHeight) {
        // Only shrinks, and a null decode passes through. In the 1000x500 example a sample size of
        // 4 decodes 250x125, which is scaled to exactly 200x100 before the larger source is
        // recycled.
        if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight)) {
            Bitmap bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
            tempBitmap.recycle();
            return bitmap;
        }
        return tempBitmap;
    }

    /**
     * 回收图片
     *
     * @param bitmaps
     */
    public static void recycleBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            try {
                // Each entry is handled on its own, so an exception on one is logged and the rest
                // are still recycled.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * For the height call of the 1000x500 example, actualPrimary is 500 and actualSecondary is
     * 1000, so ratio is 2. Since 200*2 = 400 exceeds 200, the result is 200/2 = 100. The width
     * call gets ratio 0.5, 200*0.5 = 100 fits within 200, and 200 stays.
     */
    private static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
        // Keep the aspect ratio: shrink the primary side if the secondary side would exceed its maximum.
        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;
        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }
}
