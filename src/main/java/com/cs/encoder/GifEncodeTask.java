/*
 * Runs on the encoder's single save thread and writes the GIF file. It opens the output path and
 * appends each encoded frame's bytes in the order MultiThreadEncoder hands them out. It then
 * writes the trailer byte and asks the media scanner to index the file. Success or failure is
 * reported once through onEncodeFish, which also stops the encoder.
 */
package com.cs.encoder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.cs.core.GifApp;
import com.cs.utils.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class GifEncodeTask implements Runnable {

    MultiThreadEncoder provider;
    private String saveFile;

    public GifEncodeTask(MultiThreadEncoder provider, String outFilePath) {
        this.provider = provider;
        saveFile = outFilePath;
    }

    @Override
    public void run() {
        Log.e(TAG, "任务启动");
        OutputStream out = null;
        try {
            out = getOutputStream();
            Log.e(TAG, "开始保存");
            save(out);
            // If stop() ran while frames were being drained, the file is left without a trailer
            // and failure is reported.
            if (!provider.started) throw new IllegalStateException("stopped before finishMake");
            GifFrameEncoder.writeGifEnd(out);
            refreshPictures(saveFile);
            Log.e(TAG, "保存完成");
            provider.onEncodeFish(true);
        } catch (Exception e) {
            e.printStackTrace();
            provider.onEncodeFish(false);
        } finally {
            IOUtils.close(out);
        }
        // Index -1 makes logCostTime report the total time for the whole file.
        provider.logCostTime(-1, null);
    }

    /**
     * Creates missing parent directories; a file that cannot be opened becomes a RuntimeException,
     * which run turns into a failed finish.
     */
    private OutputStream getOutputStream() {
        File file = new File(saveFile);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loops until the encoder is stopped, or is finished with an empty queue. getNextFrame blocks
     * until the next frame in order is ready, and null holders from failed or aborted calls are
     * skipped.
     */
    private void save(OutputStream out) {
        GifFrameDataHolder holder;
        while (provider.hasNextFrame()) {
            Log.e(TAG, "开始保存帧=");
            holder = provider.getNextFrame();
            if (holder != null) {
                Log.e(TAG, "保存成功=" + holder.order);
                holder.flush(out);
                provider.onFrameSave(holder);
            } else {
                Log.e(TAG, "空帧=");
            }
        }
        Log.e(TAG, "没有更多帧=" + provider.getDumpString());
    }

    static String TAG = "GifEncodeTask";

    private static void insertSystemPhotos(String filePath) {
        File file = new File(filePath);
        String path = file.getAbsolutePath();
        String name = file.getName();
        Context application = GifApp.getContext();
        try {
            MediaStore.Images.Media.insertImage(application.getContentResolver(), path, name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts a media-scanner request for the file so gallery apps can see it.
     */
    private static void refreshPictures(String filePath) {
        File file = new File(filePath);
        Intent scannerIntent = new Intent();
        scannerIntent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        scannerIntent.setData(Uri.fromFile(file));
        GifApp.getContext().sendBroadcast(scannerIntent);
    }
}
