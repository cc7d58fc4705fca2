/*
 * Stacks the beans top to bottom into one JPEG that is ref pixels wide, written through
 * JpegPuzzleLib. puzzle starts a thread that runs save, which calls calculateSize first when mSize
 * is 0. For each bean in order, save decodes a sampled bitmap, crops it to its top and bottom
 * positions, scales it to the output width and frames it in its border colour before passing it to
 * the encoder. On Q and later the result is copied into MediaStore and its content URI is
 * reported; earlier releases save it under DCIM and announce it to the media scanner.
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

public class VerticalPuzzleDelegate extends PuzzleDelegateImpl {


    public VerticalPuzzleDelegate(Context context, List<PuzzleBean> puzzleBeans, int ref) {
        super(context, puzzleBeans, ref);
    }

    /**
     * Each call starts a new thread; only exceptions thrown by save reach fail, which is posted to
     * the main thread.
     */
    @Override
    public void puzzle() {
        Thread thread = new Thread() {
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
        };
        thread.start();

    }

    /**
     * Needs outputWidth from calculateSize. inSampleSize is the rounded ratio of stored width to
     * output width: 4000 wide at output 1040 gives 3.85, rounded to 4, so the decode is about 1000
     * wide and scaleBitmap brings it to the exact width. A ratio below 0.5 rounds to 0, which the
     * decoder treats as 1. The angle is applied only when it is positive.
     */
    private Bitmap getBitmap(PuzzleBean puzzleBean) {
        int originalWidth = puzzleBean.getBitmapWidth();
        int originalHeight = puzzleBean.getBitmapHeight();
        float ratio = originalWidth * 1.0F / puzzleBean.getOutputWidth();
        int inSampleSize = Math.round(ratio);
        String imagePath = puzzleBean.getImagePath();
        InputStream inputStream = getInputStream(imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        IoUtils.closeIO(inputStream);
        int angle = BitmapRotateUtils.getAngle(mContext, imagePath);
        if (angle > 0) bitmap = BitmapUtils.rotateBitmap(angle, bitmap);
        return bitmap;
    }

    private void save() throws Exception {
        String outputPath = "";
        // On Q and later the file goes to the app's external files folder and is copied out later
        // by copyFile; earlier releases write it straight into the public DCIM folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            outputPath = mContext.getExternalFilesDir("").getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        } else {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/brivaza/" + System.currentTimeMillis() + ".jpg";
        }
        File file = new File(outputPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // calculateSize also sets each bean's output width and height, which the loop below reads.
        if (mSize == 0) {
            calculateSize();
        }
        // start fills outDes; element 0 is passed to writeBitmap, and the whole array is passed to
        // finish.
        long[] outDes = new long[3];
        JpegPuzzleLib.start(100, outputPath, ref, mSize, outDes);
        // Each stage may return its input unchanged, so an intermediate bitmap is recycled only
        // when the next stage made a new one.
        for (int i = 0; i < mPuzzleBeans.size(); i++) {
            PuzzleBean puzzleBean = mPuzzleBeans.get(i);
            Bitmap bitmap = getBitmap(puzzleBean);
            Bitmap clipBitmap = clipBitmap(puzzleBean, bitmap);
            if (clipBitmap != bitmap) recycle(bitmap);
            Bitmap scaledBitmap = scaleBitmap(ref, clipBitmap, puzzleBean);
            if (clipBitmap != scaledBitmap) recycle(clipBitmap);
            Bitmap borderBitmap = drawBorder(puzzleBean, scaledBitmap, i);
            if (borderBitmap != scaledBitmap) recycle(scaledBitmap);
            JpegPuzzleLib.writeBitmap(outDes[0], borderBitmap);
            recycle(borderBitmap);
        }

        JpegPuzzleLib.finish(outDes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // copyFile returns a content URI string, or null when copying fails, and that value is
            // what the callback then receives.
            outputPath = copyFile(outputPath, System.currentTimeMillis() + ".jpg");
        } else {
            refreshPictures(mContext, file);
        }
        String finalOutputPath = outputPath;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSaveCallback != null) mSaveCallback.call(finalOutputPath);
            }
        });


    }

    /**
     * The output height keeps the aspect ratio over the kept fraction: 3000 by 4000 with ref 1080,
     * border 20 and positions 0.25 to 0.75 gives width 1040, ratio 2.885 and height 4000 / 2.885 *
     * 0.5 = 693. Borders add one and a half widths for the first and last bean and one width for
     * each bean between them, matching drawBorder.
     */
    @Override
    public int calculateSize() {
        int size = 0;
        for (int i = 0; i < mPuzzleBeans.size(); i++) {
            PuzzleBean puzzleBean = mPuzzleBeans.get(i);
            int originalWidth = puzzleBean.getBitmapWidth();
            int originalHeight = puzzleBean.getBitmapHeight();
            int outputWidth = ref - puzzleBean.getBorderWidth() * 2;
            puzzleBean.setOutputWidth(outputWidth);
            float topPosition = puzzleBean.getTopPosition();
            float bottomPosition = puzzleBean.getBottomPosition();
            float ratio = originalWidth * 1.0F / outputWidth;
            int outputHeight = (int) (originalHeight / ratio *(bottomPosition-topPosition));
            puzzleBean.setOutputHeight(outputHeight);
            size += outputHeight;
            if (puzzleBean.getBorderWidth() != 0) {
                if (i == 0 || i == mPuzzleBeans.size() - 1) {
                    size += puzzleBean.getBorderWidth();
                    size += puzzleBean.getBorderWidth() / 2;
                } else {
                    size += puzzleBean.getBorderWidth();
                }
            }

        }
        mSize = size;
        return size;
    }

    /**
     * Positions are fractions of the bitmap height: height 1000 with positions 0.2 to 0.7 keeps
     * rows 200 to 700. The full range from 0 to 1 and an empty crop both return the input itself,
     * which save checks before it recycles.
     */
    public Bitmap clipBitmap(PuzzleBean puzzleBean, Bitmap bitmap) {
        float topPosition = puzzleBean.getTopPosition();
        float bottomPosition = puzzleBean.getBottomPosition();
        if (topPosition == 0 && bottomPosition == 1F)
            return bitmap;
        int top = (int) (bitmap.getHeight() * topPosition);
        int width = bitmap.getWidth();
        int height = (int) (bitmap.getHeight() * (bottomPosition - topPosition));
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, top, width, height);
    }

    /**
     * Scales uniformly so the width becomes ref minus both borders. The height follows from that,
     * and drawBorder then draws the bitmap into its exact output rect.
     */
    private Bitmap scaleBitmap(int ref, Bitmap bitmap, PuzzleBean puzzleBean) {
        int width = bitmap.getWidth();
        int borderWidth = puzzleBean.getBorderWidth();
        int scaleWidth = ref - borderWidth * 2;
        Matrix matrix = new Matrix();
        float ratio = scaleWidth * 1.0F / width;
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, false);
    }

    /**
     * The canvas is filled with the border colour, and the image is inset by the border on the
     * left and right. The first bean gets a full border above and half below, the last one half
     * above and full below, and middle ones half on each side, so adjoining halves add up to one
     * border. Example with border 20 and output height 693: the first canvas is 723 tall with the
     * image at rows 20 to 713.
     */
    private Bitmap drawBorder(PuzzleBean puzzleBean, Bitmap bitmap, int position) throws Exception {
        int width;
        int height;
        int borderWidth = puzzleBean.getBorderWidth();
        width = puzzleBean.getOutputWidth() + borderWidth * 2;
        float outputRight;
        float outputLeft = borderWidth;
        outputRight = puzzleBean.getOutputWidth() + outputLeft;
        float outputTop;
        if (position == 0) {
            outputTop = borderWidth;
            height = puzzleBean.getOutputHeight() + borderWidth + borderWidth / 2;
        } else if (position == mPuzzleBeans.size() - 1) {
            outputTop = borderWidth / 2;
            height = puzzleBean.getOutputHeight() + borderWidth / 2 + borderWidth;
        } else {
            outputTop = borderWidth / 2;
            height = puzzleBean.getOutputHeight() + borderWidth;
        }
        float outputBottom = puzzleBean.getOutputHeight() + outputTop;

        // A non-positive size throws here, and puzzle reports it through fail.
        if (width <= 0 || height <= 0) {
            throw  new RuntimeException("width<=0 || height<=0");
        }
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawColor(puzzleBean.getBorderColor());
        RectF rectF = new RectF(outputLeft, outputTop, outputRight, outputBottom);
        canvas.drawBitmap(bitmap, null, rectF, null);
        canvas.save();
        return outputBitmap;
    }

    /**
     * Inserts a MediaStore row, streams the file in 1 MiB chunks, then deletes the source file.
     * Returns the new content URI as a string, or null when the insert or the copy fails; a failed
     * copy keeps the source file.
     */
    private String copyFile(String input, String dispName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, dispName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // save calls this only on Q and later, so the RELATIVE_PATH branch applies and the image
        // is placed in DCIM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            values.put(MediaStore.Images.Media.DATA, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/" + dispName);
        }
        Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                outputStream = mContext.getContentResolver().openOutputStream(uri);
                inputStream = new FileInputStream(input);
                int len = 0;
                byte[] b = new byte[1 << 20];
                while ((len = inputStream.read(b)) != -1) {
                    outputStream.write(b, 0, len);
                    outputStream.flush();
                }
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
            new File(input).delete();
            return uri.toString();
        }
        return null;
    }

    /**
     * Asks the media scanner to index the saved file so it appears in galleries on releases before
     * Q.
     */
    private static void refreshPictures(Context context, File outputFile) {
        Intent scannerIntent = new Intent();
        scannerIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(outputFile));
        context.sendBroadcast(scannerIntent);
    }

}
