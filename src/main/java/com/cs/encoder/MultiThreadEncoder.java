/*
 * Coordinates parallel frame encoding with a single ordered writer. addFrame submits one
 * EncodeGifFrameCall per frame to the shared executor and queues its Future in submission order.
 * The save task started by start takes futures from the head through getNextFrame, waiting on this
 * object's monitor while the queue is empty, so bytes reach the file in frame order. A separate
 * lock and condition keep encoders within ten frames of the last one saved. Call start, then
 * addFrame for each frame, then finishMake; stop cancels everything.
 */
package com.cs.encoder;

import android.graphics.Bitmap;
import android.util.Log;

import com.cs.core.FrameProcessor;
import com.cs.core.GifFrame;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MultiThreadEncoder {
    boolean started = false;
    /**
     * Set once no more frames will be queued; together with an empty queue it ends the save loop.
     */
    boolean isFinished = false;
    int index = 0;
    /**
     * Order of the frame the save task took last; encoders compare against it in waitDecode.
     */
    private int processIndex = 0;
    private Future<?> saveTask;
    LinkedList<Future<GifFrameDataHolder>> futures = new LinkedList<>();
    ArrayList<GifFrame> reverseFrames = new ArrayList<>();
    ReentrantLock lock = new ReentrantLock();
    Condition condition = lock.newCondition();
    ExecutorService saveExcutor = null;
    ExecutorService mExecutor;
    GifEncodeListener listener;
    GifEncodeOption option;
    FrameProcessor processor;

    public MultiThreadEncoder(ExecutorService executor, GifEncodeOption option, FrameProcessor frameProcessor) {
        this.option = option;
        mExecutor = executor;
        processor = frameProcessor;
    }


    public MultiThreadEncoder(ExecutorService executor, GifEncodeOption option) {
        this(executor, option, null);
    }

    /**
     * Blocks on the future. If it throws, the result stays null, and requestData still signals so
     * that waiting encoders check again.
     */
    GifFrameDataHolder getNextFrame() {
        Future<GifFrameDataHolder> future = nextFuture();
        if (future == null) {
            return null;
        }
        GifFrameDataHolder resultData = null;
        try {
            resultData = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestData(resultData);
        return resultData;
    }

    /**
     * Returns null once stopped, or once finished with nothing queued; the two-second timed wait
     * makes the loop check started again even without a notify.
     */
    private Future<GifFrameDataHolder> nextFuture() {
        Future<GifFrameDataHolder> future = null;
        while (started) {
            synchronized (this) {
                future = futures.pollFirst();
                if (future != null) {
                    return future;
                }
                if (isFinished) {
                    return null;
                }
                try {
                    wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Stays true while unfinished even if the queue is empty, so the save loop keeps blocking in
     * nextFuture for more frames.
     */
    synchronized boolean hasNextFrame() {
        if (!started) return false;
        if (isFinished) {
            return futures.size() > 0;
        } else {
            return true;
        }
    }

    public String getDumpString() {
        String str = "started=" + started;
        str += ",isFinished=" + isFinished;
        str += ",taskSize=" + futures.size() + ",";
        return str;
    }

    private void requestData(GifFrameDataHolder holder) {
        if (holder != null) {
            processIndex = holder.getOrder();
        }
        lock.lock();
        condition.signalAll();
        lock.unlock();
    }

    /**
     * Example: frame 15 waits while processIndex is below 5 and goes on once frame 5 has been
     * taken, since 15 - 10 = 5 is no longer greater.
     */
    boolean waitDecode(int index) {
        while (index - 10 > processIndex && started) {
            lock.lock();
            try {
                condition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
        return started;
    }

    /**
     * In reverse mode frames are only buffered and get no order until finishMake.
     */
    public synchronized void addFrame(GifFrame source) {
        if (started == false) {
            throw new RuntimeException("GifProvider not stared");
        }
        Log.e(TAG, "添加任务：" + index);
        if (option.reverse) {
            reverseFrames.add(source);
        } else {
            encodeFrame(source);
        }
    }

    /**
     * Runs with the monitor held by its synchronized callers, which notifyAll requires; the order
     * is assigned here, so it follows encode calls, not addFrame calls.
     */
    private void encodeFrame(GifFrame frame) {
        EncodeGifFrameCall call = new EncodeGifFrameCall(processor, frame, index++, option, this);
        Future future = mExecutor.submit(call);
        futures.add(future);
        notifyAll();
    }

    private long mStartWorkTimeStamp;

    void logCostTime(int index, Bitmap bitmap) {
        long time = System.currentTimeMillis() - mStartWorkTimeStamp;
        // Example: 12345 ms elapsed formats as 12.345 s.
        String costTime = String.format(Locale.CHINA, "%d.%d s", time / 1000, time % 1000);
        Log.i(TAG, (index == -1 ? "合成完成" : "完成第" + index + "帧") + ",耗时:" + costTime + (bitmap == null ? "" : (" - bitmap [" + bitmap.getWidth() + "," + bitmap.getHeight() + "]")));
    }

    /**
     * Stops any previous run first, then resets the counters and starts a fresh single-thread save
     * task for the given path.
     */
    public synchronized void start(String outFilePath, GifEncodeListener l) {
        stop();
        isFinished = false;
        started = true;
        index = 0;
        processIndex = 0;
        mStartWorkTimeStamp = System.currentTimeMillis();
        listener = l;
        saveExcutor = Executors.newFixedThreadPool(1);
        GifEncodeTask task = new GifEncodeTask(this, outFilePath);
        saveTask = saveExcutor.submit(task);
    }

    public synchronized void start(String outFilePath) {
        start(outFilePath, null);
    }

    /**
     * Cancels queued encodings and the save task with interruption, shuts down the save executor
     * and wakes a saver waiting in nextFuture.
     */
    public synchronized void stop() {
        isFinished = true;
        started = false;
        stopTask();
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if (saveExcutor != null) {
            saveExcutor.shutdown();
            saveExcutor = null;
        }
        notifyAll();
    }

    /**
     * Reverse example: frames A, B, C give C order 0 with the header, B order 1 and A order 2.
     */
    public synchronized void finishMake() {
        if (!option.reverse) {
            isFinished = true;
            notifyAll();
            return;
        }
        for (int i = reverseFrames.size() - 1; i >= 0; i--) {
            GifFrame gifFrame = reverseFrames.get(i);
            encodeFrame(gifFrame);
        }
        reverseFrames.clear();
        isFinished = true;
        notifyAll();
    }

    private synchronized void stopTask() {
        if (futures.size() == 0) {
            return;
        }
        for (Future<GifFrameDataHolder> future : futures) {
            future.cancel(true);
        }
        futures.clear();
    }

    /**
     * Called by the save task when it ends; the listener hears the result before stop tears
     * everything down.
     */
    void onEncodeFish(boolean success) {
        if (listener != null) {
            Log.e(TAG, "gif生成成功");
            listener.onFinish(success);
        }
        stop();
    }

    void onFrameSave(GifFrameDataHolder holder) {
        if (listener != null) {
            // The count passed is option.frameCount, not the number of frames actually added.
            listener.onFrame(holder.order, option.frameCount);
        }
        if (holder != null) {
            Log.e(TAG, "onFrame:" + holder.order);
        } else {
            Log.e(TAG, "onFrame:" + "null");
        }
    }

    static String TAG = "GifProvider";
}
