/*
 * Turns picked media items into PuzzleBean entries on a background thread and reports the list on
 * the main thread. start runs generate, which checks each item's size against the 6000 pixel limit
 * and reads its MediaStore rotation through getRotate. An item within the limit maps to one bean
 * that holds its own path and its displayed size. A larger item goes through clip, which opens a
 * region decoder and cuts it into strips of at most 3000 pixels, each saved as a cache JPEG with
 * its own bean. A callback must be set before the posted result runs, or the result is dropped.
 */
package com.melladex.textaddsticker.puzzle.delegate;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.textaddsticker.bean.PuzzleBean;
import com.ixralio.common_library.utils.BitmapUtils;
import com.ixralio.common_library.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 将LocalMedia转换成PuzzleBean
 */

public class PuzzleBeanProxy {
    /**
     * Items are converted in list order, so the bean list keeps that order, and a clipped item's
     * strips follow in cut order.
     */
    private ArrayList<LocalMedia> mLocalMedias;
    /**
     * 0 rejects widths over 6000 and cuts rows; 1 rejects heights over 6000; in clip any value
     * other than 0 takes the column path.
     */
    private int type;
    private Context mContext;
    private CallBack mCallBack;
    /**
     * Bound to the main looper so both callbacks run on the UI thread; it is used only to post
     * runnables.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public PuzzleBeanProxy(Context context, ArrayList<LocalMedia> localMedias, int type) {
        mContext = context;
        mLocalMedias = localMedias;
        this.type = type;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Converts on a single background thread and posts exactly one of fail or success. After an
     * exception puzzleBeans stays null, so success is never posted as well. The callback is read when
     * the posted task runs, so one set after start still receives the result.
     */
    public void start() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Stays null only when generate throws; an empty input list gives an empty list,
                // which still reaches success.
                List<PuzzleBean> puzzleBeans = null;
                try {
                    puzzleBeans = generate(mLocalMedias, type);
                } catch (Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.fail(e);
                            }
                        }
                    });
                    e.printStackTrace();
                }
                if (puzzleBeans == null)
                    return;

                // A separate local is needed because the anonymous runnable can capture only an
                // effectively final variable, and puzzleBeans is assigned twice.
                List<PuzzleBean> finalPuzzleBeans = puzzleBeans;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null && finalPuzzleBeans != null) {
                            mCallBack.success(finalPuzzleBeans);
                        }
                    }
                });
            }
        };
        // Each call makes its own executor and thread, so two calls to start convert in parallel
        // and their results can arrive in either order.
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    /**
     * Throws on the first oversize item and discards beans already built for earlier items, so the
     * result is all or nothing. Example for type 0: 4000 by 9000 is clipped, 7000 by 2000 throws,
     * and 4000 by 3000 with rotation 90 becomes one bean of 3000 by 4000.
     */
    private List<PuzzleBean> generate(ArrayList<LocalMedia> list, int type) throws Exception {
        List<PuzzleBean> puzzleBeans = new ArrayList<>();
        for (LocalMedia localMedia : list) {
            int width = localMedia.getWidth();
            int height = localMedia.getHeight();
            if (type == 0 && width > 6000) {
                throw new RuntimeException("图片宽度过大");
            } else if (type == 1 && height > 6000) {
                throw new RuntimeException("图片高度过大");
            }
            int rotate = getRotate(localMedia);
            // Past the type check, a type 0 item gets here only with height over 6000 and a type 1
            // item only with width over 6000.
            if (width > 6000 || height > 6000) {
                clip(localMedia, mContext, type, rotate, puzzleBeans, width, height);
            } else {
                PuzzleBean puzzleBean = new PuzzleBean();
                puzzleBean.setImagePath(localMedia.getPath());
                puzzleBean.setOriginalPath(localMedia.getPath());
                // Quarter turns swap the sizes, so the bean carries the size as displayed rather
                // than as stored.
                if (rotate != 90 && rotate != 270) {
                    puzzleBean.setBitmapWidth(width);
                    puzzleBean.setBitmapHeight(height);
                } else {
                    puzzleBean.setBitmapWidth(height);
                    puzzleBean.setBitmapHeight(width);
                }
                puzzleBeans.add(puzzleBean);
            }
        }
        return puzzleBeans;
    }

    /**
     * Reads the MediaStore orientation in degrees. On Q and later the path is parsed as a content
     * URI. Earlier, it is a file path looked up in MediaStore. No matching row, a null or empty
     * cursor or an empty value gives 0.
     */
    private int getRotate(LocalMedia localMedia) {
        String path = localMedia.getPath();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = Uri.parse(path);
        } else {
            uri = queryUriForImage(mContext, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        Cursor cursor = null;
        if (uri != null) cursor = mContext.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        String rotationStr = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)) : null;
        cursor.close();
        if (TextUtils.isEmpty(rotationStr)) {
            return 0;
        }
        // A non-numeric value throws NumberFormatException, which start reports through fail.
        return Integer.parseInt(rotationStr);
    }

    /**
     * width and height come unchanged from the LocalMedia, and rotate is passed on so each strip
     * can be turned upright. The decoder is built from the whole stream before the stream is
     * closed.
     */
    private void clip(LocalMedia localMedia, Context context, int type, int rotate, List<PuzzleBean> puzzleBeans, int width, int height) throws Exception {
        int stripLength = 3000;
        String path = localMedia.getPath();
        InputStream inputStream = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = Uri.parse(path);
            inputStream = context.getContentResolver().openInputStream(uri);
        } else {
            inputStream = new FileInputStream(path);
        }
        BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(inputStream, true);
        inputStream.close();
        if (type == 0) {
            clipVertical(puzzleBeans, rotate, width, height, bitmapRegionDecoder, stripLength);
        } else {
            clipHorizontal(puzzleBeans, rotate, width, height, bitmapRegionDecoder, stripLength);
        }
    }

    /**
     * Cuts full-width rows of at most stripLength pixels. num is the ceiling of height over
     * strip size: height 7500 gives strips of 3000, 3000 and 1500. Turned 90 or 270, the shown rows
     * are stored columns: those are cut along the width and each strip is turned by rotate.
     */
    private void clipVertical(List<PuzzleBean> puzzleBeans, int rotate, int width, int height, BitmapRegionDecoder bitmapRegionDecoder, int stripLength) throws IOException {
        boolean turned = rotate == 90 || rotate == 270;
        int length = turned ? width : height;
        int num = length / stripLength;
        if (length % stripLength != 0) {
            num++;
        }
        int co = 0;
        Rect rect = new Rect();
        FileOutputStream fo;
        int start = 0;
        // The loop runs exactly num times, and start moves to the previous end, so the strips tile
        // the length with no gap or overlap.
        while (true) {
            if (co < num) {
                co++;
                int end = start + stripLength;
                if (end > length) {
                    end = length;
                }
                // A quarter turn clockwise brings the left stored column to the top, 270 the right one.
                if (!turned) rect.set(0, start, width, end);
                else if (rotate == 90) rect.set(start, 0, end, height);
                else rect.set(width - end, 0, width - start, height);
                Bitmap bitmap = bitmapRegionDecoder.decodeRegion(rect, null);
                if (turned) bitmap = BitmapUtils.rotateBitmap(rotate, bitmap);
                // The name is the current time in milliseconds under the app's cache folder, and
                // the bean keeps this file as both image and original path.
                final String filePath = FileUtils.getFilePath(mContext, "cache") + "/" + System.currentTimeMillis() + ".jpg";
                fo = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                fo.close();
                // The decoded strip is recycled once written, so only the file remains.
                bitmap.recycle();
                PuzzleBean bean = new PuzzleBean();
                // Example: stored 5000 by 7000 at 90 gives length 5000 and num 2, with rects x
                // 0..3000 and 3000..5000 at full 7000 height; turned, they become beans 7000 wide
                // and 3000 then 2000 high.
                bean.setBitmapWidth(turned ? height : width);
                bean.setBitmapHeight(end - start);
                bean.setImagePath(filePath);
                bean.setOriginalPath(filePath);
                puzzleBeans.add(bean);
                start = end;
            } else {
                break;
            }
        }
    }

    /**
     * For quarter turns the displayed columns are stored rows, so they need the rotating path;
     * other rotations cut stored columns as they are.
     */
    private void clipHorizontal(List<PuzzleBean> puzzleBeans, int rotate, int width, int height, BitmapRegionDecoder bitmapRegionDecoder, int stripLength) throws IOException {
        if (rotate == 90 || rotate == 270) {
            clipHorizontalRotate(puzzleBeans, rotate, width, height, bitmapRegionDecoder, stripLength);
        } else {
            clipHorizontalNormal(puzzleBeans, width, height, bitmapRegionDecoder, stripLength);
        }
    }


    /**
     * The region spans the stored width and steps down the stored height, so it cuts stored rows.
     * Each strip is then turned by rotate so it becomes a column of the displayed image. The bean
     * takes the size of the turned strip.
     */
    private void clipHorizontalRotate(List<PuzzleBean> puzzleBeans, int rotate, int width, int height, BitmapRegionDecoder bitmapRegionDecoder, int stripLength) throws IOException {
        // num counts strips over the stored height, which is the displayed width here.
        int num = height / stripLength;
        if (height % stripLength != 0) {
            num++;
        }
        int co = 0;
        Rect rect = new Rect();
        int start = 0;
        while (true) {
            if (co < num) {
                co++;
                // Example with height 7000 and rotate 90: rects cover rows 4000..7000, then
                // 1000..4000, then 0..1000, so the first strip is the displayed left edge.
                int end = start + stripLength;
                if (end > height) {
                    end = height;
                }
                // A quarter turn clockwise brings the bottom stored row to the left, 270 the top one.
                if (rotate == 90) rect.set(0, height - end, width, height - start);
                else rect.set(0, start, width, end);
                Bitmap bitmap = bitmapRegionDecoder.decodeRegion(rect, null);
                String filePath = FileUtils.getFilePath(mContext, "cache") + "/" + System.currentTimeMillis() + ".jpg";
                FileOutputStream fo = new FileOutputStream(filePath);
                // This method is reached only for 90 or 270, so every strip is turned; the
                // unturned bitmap is recycled right after the turned copy is made.
                if (rotate == 90 || rotate == 270) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    bitmap.recycle();
                    bitmap = rotatedBitmap;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                fo.close();
                PuzzleBean bean = new PuzzleBean();
                bean.setBitmapWidth(bitmap.getWidth());
                bean.setBitmapHeight(bitmap.getHeight());
                bean.setImagePath(filePath);
                bean.setOriginalPath(filePath);
                // Recycled only after its size has been read into the bean.
                bitmap.recycle();
                puzzleBeans.add(bean);
                start = end;
            } else {
                break;
            }
        }
    }


    /**
     * Cuts full-height columns of at most stripLength pixels: width 6500 gives 3000, 3000
     * and 500.
     */
    private void clipHorizontalNormal(List<PuzzleBean> puzzleBeans, int width, int height, BitmapRegionDecoder bitmapRegionDecoder, int stripLength) throws IOException {
        int num = width / stripLength;
        if (width % stripLength != 0) {
            num++;
        }
        int co = 0;
        Rect rect = new Rect();
        int start = 0;
        while (true) {
            if (co < num) {
                co++;
                int end = start + stripLength;
                if (end > width) {
                    end = width;
                }
                rect.set(start, 0, end, height);
                Bitmap bitmap = bitmapRegionDecoder.decodeRegion(rect, null);
                final String filePath = FileUtils.getFilePath(mContext, "cache") + "/" + System.currentTimeMillis() + ".jpg";
                FileOutputStream fo = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                fo.close();
                PuzzleBean bean = new PuzzleBean();
                // Sizes come from the decoded bitmap, which is end minus start wide and full
                // height.
                bean.setBitmapWidth(bitmap.getWidth());
                bean.setBitmapHeight(bitmap.getHeight());
                bean.setImagePath(filePath);
                bean.setOriginalPath(filePath);
                bitmap.recycle();
                puzzleBeans.add(bean);
                start = end;
            } else {
                break;
            }
        }
    }

    /**
     * Both methods run on the main thread through mHandler: success gets the ordered bean list,
     * and fail gets the exception that stopped generate.
     */
    public interface CallBack {
        void success(List<PuzzleBean> puzzleBeans);

        void fail(Exception e);
    }

    /**
     * Matches the file's absolute path against the DATA column and builds external/id from column
     * 0 of the first row. -1 marks no match, so null is returned and getRotate falls back to 0.
     */
    private Uri queryUriForImage(Context context, String imageFilePath, Uri external) {
        String where = MediaStore.Images.Media.DATA + "=?";
        Uri localUri = null;
        Cursor cursor = context.getContentResolver().query(external, null, where, new String[]{new File(imageFilePath).getAbsolutePath()}, null);
        if (cursor != null) {
            int id = -1;
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    id = cursor.getInt(0);
                }
                cursor.close();
            }
            if (id != -1) {
                localUri = Uri.withAppendedPath(external, String.valueOf(id));
            }
        }
        return localUri;
    }


}
