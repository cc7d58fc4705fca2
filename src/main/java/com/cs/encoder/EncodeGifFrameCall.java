/*
 * Encodes one frame into its own in-memory byte block on an executor thread and returns the block
 * tagged with its order. The call first blocks in MultiThreadEncoder.waitDecode so it never runs
 * more than ten frames ahead of the save task. It then builds a fresh GifFrameEncoder from the
 * option and renders the frame through the FrameProcessor, leaving the bytes for GifEncodeTask to
 * append in order.
 */
package com.cs.encoder;

import android.graphics.Bitmap;
import android.util.Log;

import com.cs.core.FrameProcessor;
import com.cs.core.GifFrame;
import com.cs.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

public class EncodeGifFrameCall implements Callable<GifFrameDataHolder> {
    static String TAG = "EncodeGifCall";
    MultiThreadEncoder provider;
    GifFrame gifFrame;
    int mOrder;
    GifEncodeOption option;
    FrameProcessor processor = FrameProcessor.DEFAULT;

    /**
     * A null option or processor falls back to the shared defaults; order is the frame's position
     * in the output file.
     */
    EncodeGifFrameCall(FrameProcessor frameProcessor, GifFrame frame, int order, GifEncodeOption option, MultiThreadEncoder provider) {
        this.provider = provider;
        gifFrame = frame;
        mOrder = order;
        this.option = option == null ? GifEncodeOption.DEFAULT : option;
        if (frameProcessor != null) processor = frameProcessor;
    }

    @Override
    public GifFrameDataHolder call() {
        try {
            Log.e(TAG, "等待编码-->" + mOrder);
            boolean decoded = provider.waitDecode(mOrder);
            // waitDecode returns false only once the encoder has been stopped; the holder then
            // carries no bytes, so the save task writes nothing for this frame.
            if (!decoded) {
                Log.e(TAG, "等待编码结果： 这帧图片不允许编码--->" + mOrder);
                return new GifFrameDataHolder(null, mOrder);
            }
            Log.e(TAG, "等待编码结果：开始编码--->" + mOrder);
            GifFrameEncoder encoder = new GifFrameEncoder();
            encoder.setQuality(option.quality);

            // A frame delay of 0 counts as unset, so the option's gifDelay (10 by default) is
            // used.
            int delay = gifFrame.frameDelay() == 0 ? option.gifDelay : gifFrame.frameDelay();
            Log.d(TAG,"实际上的delay:"+delay);
            encoder.setDelay(delay);
            encoder.setRepeat(option.repeat);
            encoder.setPalSize(option.palSize);
            encoder.setNetsize(option.netsize);
            // Only order 0 writes the GIF89a header, so joining every block in order yields one
            // file.
            encoder.setFirstFrame(mOrder == 0);
            if (option.size != null) {
                encoder.setSize(option.size.getWidth(),
                        option.size.getHeight());
            }
            Log.e(TAG, "开始编码第" + mOrder + "张");
            Bitmap bitmap = processor.process(gifFrame).genBitmap();
            Log.e(TAG, "第" + mOrder + "张, bitmap=" + bitmap);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            encoder.start(bout);
            encoder.addFrame(bitmap);
            encoder.finish();
            provider.logCostTime(mOrder, bitmap);
            BitmapUtils.recycleBitmaps(bitmap);
            gifFrame.release();
            Log.e(TAG, "等待编码结果：编码完成--->" + mOrder);
            return new GifFrameDataHolder(bout, mOrder);
        } catch (Exception e) {
            e.printStackTrace();
            // GifEncodeTask.save skips a null result, so a frame that failed here is left out of
            // the file.
            return null;
        }
    }
}
