/*
 * Builds one horizontal JPEG strip from a list of images, each tile fitted to ref pixels tall
 * including its borders. calculateSize must run first: it sets every bean's output height and
 * stores the total width in mSize, which save passes to JpegPuzzleLib.start. puzzle runs save on a
 * new thread. There, each image is decoded with subsampling, then cropped, scaled, bordered and
 * turned 90 degrees before being streamed to the native writer. The file then gets EXIF
 * orientation 8 and is published to the gallery, and the path or error is posted through mHandler
 * to mSaveCallback.
 */
package com.melladex.textaddsticker.puzzle.delegate;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.brivaza.jpeglib.JpegPuzzleLib;
import com.ixralio.common_library.utils.BitmapRotateUtils;
import com.ixralio.common_library.utils.BitmapUtils;
import com.ixralio.common_library.utils.IoUtils;
import com.melladex.textaddsticker.bean.PuzzleBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 横向拼接
 */
public class HorizontalPuzzleDelegate extends PuzzleDelegateImpl {

    /**
     * ref is the strip height in pixels that each tile, borders included, is scaled to.
     */
    public HorizontalPuzzleDelegate(Context context, List<PuzzleBean> puzzleBeans, int ref) {
        super(context, puzzleBeans, ref);
    }

    /**
     * 给jpeg保存的时候使用的
     *
     * @return
     */
    @Override
    public int calculateSize() {
        // Sums each tile's scaled width plus its share of the borders. Along the way it stores
        // each bean's output height, which getBitmap later reads to pick the sample size.
        int width = 0;
        for (int i = 0; i < mPuzzleBeans.size(); i++) {
            PuzzleBean puzzleBean = mPuzzleBeans.get(i);

            int originWidth = puzzleBean.getBitmapWidth();
            int originHeight = puzzleBean.getBitmapHeight();

            int newHeight = ref - puzzleBean.getBorderWidth() * 2;
            puzzleBean.setOutputHeight(newHeight);

            float tmp_width = 0;
            if (puzzleBean.isCliped()) {
                RectF showRect = puzzleBean.getShowRect();
                RectF originRect = puzzleBean.getOriginalShowRect();
                // Maps the on-screen crop to output pixels. For example, a 2000-wide image shown
                // 500 wide gives x1 = 4; a 250-wide crop becomes 1000 source pixels, and 980/4000
                // = 0.245 scales that to 245.
                float x1 = originWidth * 1.0f / originRect.width();
                int w1 = (int) (showRect.width() * x1);
                float x = newHeight * 1.0f / originHeight;
                tmp_width = w1 * x;
            } else {
                // The shrink ratio: for example, 4000 high to 980 gives about 4.08, so an image
                // 2000 wide becomes 490.
                float ratio = originHeight * 1.0f / newHeight;
                tmp_width = originWidth / ratio;
            }
            width += (int) tmp_width;
            // These shares match the widths drawBorder builds. With border 10, an edge tile adds
            // 10 + 5 and a middle tile adds 10, so three tiles add 15 + 10 + 15. A single tile
            // counts as first, adding 15.
            if (puzzleBean.getBorderWidth() != 0) {
                int tmpborderWidth = 0;
                if (i == 0 || i == mPuzzleBeans.size() - 1) {
                    //表示起始或截止
                    width += puzzleBean.getBorderWidth();
                    tmpborderWidth = puzzleBean.getBorderWidth() / 2;
                } else {
                    //表示中间
                    tmpborderWidth = puzzleBean.getBorderWidth();
                }
                width += tmpborderWidth;
            }
        }
        mSize = width;
        return width;
    }


    /**
     * 裁剪图片
     *
     * @return
     */
    private Bitmap clipBitmap(PuzzleBean puzzleBean, Bitmap originBitmap) {
        //先裁剪
        float leftOffset = puzzleBean.getLeftOffset();
        float rightOffset = puzzleBean.getRightOffset();
        // Works in decoded-bitmap pixels: x converts view units to bitmap pixels by height. For
        // example, a 500x1000 original rect on a 1000x2000 bitmap gives x = 2; a 250-wide showRect
        // keeps half, so 500 pixels, starting at leftOffset 100 × 2 = 200.
        if (leftOffset != 0 || rightOffset != 0) {
            //已经裁剪过的
            RectF originalShowRect = puzzleBean.getOriginalShowRect();
            RectF showRect = puzzleBean.getShowRect();
            float x = originBitmap.getHeight() * 1.0f / originalShowRect.height();
            //新的showRect宽度比例 新的
            float w2 = showRect.width() / originalShowRect.width();
            int showBitmapWidth = (int) (w2 * originBitmap.getWidth());
            int height = originBitmap.getHeight();
            int cx = (int) (leftOffset * x);
            // The source is recycled only when a crop with positive size was made; otherwise the
            // uncropped bitmap continues down the pipeline.
            if (showBitmapWidth > 0 && height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(originBitmap, cx, 0, showBitmapWidth, height);
                originBitmap.recycle();
                return bitmap;
            }
        }
        return originBitmap;
    }

    /**
     * 缩放
     *
     * @return
     */
    private Bitmap scaleBitmap(int ref, Bitmap originBitmap, PuzzleBean puzzleBean) {
        // Scaling is uniform, so the height becomes ref minus both borders. drawBorder adds the
        // borders back, so every tile ends up exactly ref tall.
        int height = originBitmap.getHeight();
        int borderWidth = puzzleBean.getBorderWidth();
        //图片缩放
        Matrix matrix = new Matrix();
        //高度作为参照
        float ratio = ((ref - borderWidth * 2) * 1.0f) / (height);
        matrix.postScale(ratio, ratio);
        // filter false scales without bilinear smoothing.
        return Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, false);
    }

    /**
     * 画边框
     *
     * @return
     */
    private Bitmap drawBorder(PuzzleBean puzzleBean, Bitmap originBitmap, int position) throws Exception {
        int borderWidth = puzzleBean.getBorderWidth();
        int height = originBitmap.getHeight() + borderWidth * 2;
        int width;
        int offset;

        // Adjacent tiles each leave half a border on the shared side, so the seam equals one full
        // border. With border 10, the first tile sits at x = 10 with 5 on its right, the last at x
        // = 5 with 10 on its right, and middle tiles at 5 with 5 on each side.
        if (position == 0) {
            width = originBitmap.getWidth() + borderWidth + borderWidth / 2;
            offset = borderWidth;
        } else if (position == mPuzzleBeans.size() - 1) {
            width = originBitmap.getWidth() + borderWidth / 2 + borderWidth;
            offset = borderWidth / 2;
        } else {
            width = originBitmap.getWidth() + borderWidth;
            offset = borderWidth / 2;
        }

        if (width <= 0 || height <= 0) {
            throw new RuntimeException("width<=0 || height<=0");
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole canvas is filled with the border colour first; the image drawn over it leaves
        // only the border strips visible.
        canvas.drawColor(puzzleBean.getBorderColor());
        canvas.drawBitmap(originBitmap, offset, borderWidth, null);
        canvas.save();
        return bitmap;
    }

    @Override
    public void puzzle() {
        // save does decoding and file I/O, so it runs off the caller's thread. Failures are handed
        // to mHandler so the callback runs on the handler's thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    save();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSaveCallback != null) mSaveCallback.fail(e);
                        }
                    });
                }
            }
        }.start();
    }


    /**
     * 1排拼接
     * 按照需要的高度进行缩放
     *
     * @return
     */
    protected Bitmap getBitmap(PuzzleBean puzzleBean) {

        int originWidth = puzzleBean.getBitmapWidth();
        int originHeight = puzzleBean.getBitmapHeight();
        int outputWidth = puzzleBean.getOutputWidth();

        //采样率
        int sampleHeight;
        // Sample size is the height ratio rounded. For example, 4000/980 ≈ 4.08 gives 4.
        // BitmapFactory rounds inSampleSize down to a power of two and treats values below 1 as 1,
        // so a ratio of 3 decodes at half size.
        float ratio = originHeight * 1.0f / puzzleBean.getOutputHeight();
        sampleHeight = Math.round(ratio);

        String imagePath = puzzleBean.getImagePath();
        InputStream is = getInputStream(imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleHeight;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        IoUtils.closeIO(is);

        //进行旋转
        int angle = BitmapRotateUtils.getAngle(mContext, imagePath);
        if (angle > 0) {
            bitmap = BitmapUtils.rotateBitmap(angle, bitmap);
        }

        return bitmap;
    }

    private void save() throws Exception {
        //表示已经计算过了
        String outPath;
        // From API 29 the JPEG is written to app storage and then copied into MediaStore. Below
        // that, it is written straight under DCIM/brivaza and announced with a media scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            outPath = mContext.getExternalFilesDir("").getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        } else {
            outPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/brivaza/" + System.currentTimeMillis() + ".jpg";
        }
        File file = new File(outPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        long[] result = new long[3];
        // mSize is the total strip width that calculateSize stored. Because each tile is turned 90
        // degrees before writing, the width becomes the written image's height.
        JpegPuzzleLib.start(100, outPath, ref, mSize, result);

        for (int i = 0; i < mPuzzleBeans.size(); i++) {
            PuzzleBean puzzleBean = mPuzzleBeans.get(i);
            Bitmap bitmap = getBitmap(puzzleBean);
            Bitmap newBitmap;

            //1、裁剪
            newBitmap = clipBitmap(puzzleBean, bitmap);
            if (newBitmap != bitmap) {
                recycle(bitmap);
            }
            bitmap = newBitmap;

            //3、缩放
            newBitmap = scaleBitmap(ref, bitmap, puzzleBean);
            if (newBitmap != bitmap) {
                recycle(bitmap);
            }
            bitmap = newBitmap;

            //4、画边框
            newBitmap = drawBorder(puzzleBean, bitmap, i);
            if (newBitmap != bitmap) {
                recycle(bitmap);
            }
            bitmap = newBitmap;

            //5、旋转
            newBitmap = rotateBitmap(bitmap);
            if (newBitmap != bitmap) {
                recycle(bitmap);
            }
            bitmap = newBitmap;

            //预先画在右边
            JpegPuzzleLib.writeBitmap(result[0], bitmap);
            //回收bitmap
            recycle(bitmap);

        }
        JpegPuzzleLib.finish(result);
        //重新设置一下
        try {
            // Orientation 8 tells viewers to turn the image back upright, undoing the 90-degree
            // turn of every tile. A failure here is only logged, and the save still reports
            // success.
            ExifInterface exifInterfaceNew = new ExifInterface(outPath);
            exifInterfaceNew.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
            exifInterfaceNew.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //刷新图库
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From here the reported path is a content URI string, or null if the MediaStore
            // insert or the copy fails. Below API 29 it stays a file path.
            outPath = copyFile(outPath, System.currentTimeMillis() + ".jpg");
        } else {
            refreshPictures(mContext, file);
        }
        // A final copy is needed so the Runnable can capture the path that was chosen in either
        // branch.
        final String finalOutputPath = outPath;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSaveCallback != null) {
                    mSaveCallback.call(finalOutputPath);
                }
            }
        });
    }


    /**
     * 旋转
     *
     * @return
     */
    private Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        //1、)求最大范围的数据
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // createBitmap shifts the rotated result into positive coordinates, so the output is
        // height wide and width tall whatever the pivot.
        matrix.postRotate(90, width / 2, height / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }


    /**
     * The temporary file is deleted only after the whole copy succeeds; a failed copy gives null.
     */
    private String copyFile(String filePath, String targetFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        Uri insertUri = null;
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, targetFile);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            contentValues.put(MediaStore.Images.Media.DATA, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/" + targetFile);
        }
        // The gallery entry is created first and then filled from the temporary file. A null URI
        // means there is nowhere to copy to, and the method returns null.
        insertUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (insertUri != null) {
            try {
                outputStream = mContext.getContentResolver().openOutputStream(insertUri);
                inputStream = new FileInputStream(filePath);
                // Copies in 1 MiB chunks and flushes after each one.
                byte[] buffer = new byte[1024 * 1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                    outputStream.flush();
                }
                File file = new File(filePath);
                file.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                IoUtils.closeIO(outputStream);
                IoUtils.closeIO(inputStream);
            }
            // Both streams have been closed by the finally block before the content URI string is
            // returned as the output path.
            return insertUri.toString();
        }
        return null;
    }


    /**
     * 刷新图库
     *
     * @param file
     */
    private static void refreshPictures(Context context, File file) {
        // Asks the media scanner to index the new file so it appears in the gallery; save uses
        // this only below API 29.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    public interface SaveCallback {
        void call(String outPath);
    }

}
