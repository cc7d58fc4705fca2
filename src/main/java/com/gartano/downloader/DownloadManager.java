/*
 * Keeps one download task per URL, runs the tasks one at a time on a single-thread executor, and
 * routes their progress to the callbacks registered for that URL. Tasks report through an Updater,
 * which may throttle. update snapshots each result and posts it to the main thread, where
 * mainUpdate delivers it according to each callback owner's lifecycle state. When a result reports
 * an end status, onTaskEnd drops that URL's callbacks and task, tells the list callbacks, and
 * shuts the executor down once no task remains. Owners of registered callbacks are observed, so
 * their callbacks are dropped when the owner is destroyed.
 */
package com.gartano.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.gartano.downloader.callbacks.AutoInstallCallback;
import com.gartano.downloader.callbacks.DownloadCallback;
import com.gartano.downloader.callbacks.DownloadListCallback;
import com.gartano.downloader.callbacks.NotifycationUpdater;
import com.gartano.downloader.core.DownloadRequest;
import com.gartano.downloader.core.DownloadResult;
import com.gartano.downloader.core.DownloadTask;
import com.gartano.downloader.core.SnapshotDownloadResult;
import com.gartano.downloader.exceptions.MessageException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 管理下载，使用如下：
 * <p>
 * <p>
 * 单例调用， Context 推荐使用 ApplicationContext。 创建任务
 * manager.download(new DownloadRequest.Builder()
 * .setUrl("https://downloads.example/app-debug.apk")
 * .setAutoInstall(true)
 * .setFileProvider("com.example.fileprovider")
 * .build(),this);
 * <p>
 * 注册回调
 * manager.register(url, new DownloadCallback() {
 *
 * @Override public void onUpdate(DownloadResult result){
 * if(result.staus.isEnd()){
 * //任务结束通知
 * }
 * }
 * @Override public LifecycleOwner getOwer(){
 * return owner;
 * }
 */
public class DownloadManager implements LifecycleEventObserver {

    static DownloadManager manager;

    private Context mContext;

    /**
     * Callbacks per URL. Each set is locked while it is changed or iterated, and the whole set is
     * dropped when the URL's task ends.
     */
    final HashMap<String, Set<DownloadCallback>> dlCallbacks = new HashMap<>();

    public final HashMap<String, DownloadTask> dlTasks = new HashMap<>();
    final Set<DownloadListCallback> dlListCallbacks = new HashSet<>();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One worker thread, so a new task waits until earlier ones finish. onTaskEnd sets it to null
     * after shutdown, and download recreates it.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();


    private DownloadManager(Context context) {
        this.mContext = context;
    }


    /**
     * Synchronized so only one instance is made. The Context of the first call is kept and later
     * arguments are ignored.
     */
    public static synchronized DownloadManager get(Context context) {
        if (manager == null) {
            manager = new DownloadManager(context);
        }
        return manager;
    }

    /**
     * 发起一个下载请求
     *
     * @param downloadRequest 下载请求
     * @param callback        回调
     */
    public void download(DownloadRequest downloadRequest, DownloadCallback callback) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Both notification and auto-install need a file provider; without one, MessageException
        // is thrown.
        if (downloadRequest.showNotifycation) {
            checkOrThrow(downloadRequest.fileProvider != null, "showNotifycation 为true，未设置 fileProvider");
            register(downloadRequest.url, new NotifycationUpdater(mContext.getApplicationContext(),
                    downloadRequest.url, downloadRequest.fileProvider));
        }
        if (downloadRequest.autoInstall) {
            checkOrThrow(downloadRequest.fileProvider != null, "autoInstall 为true，未设置 fileProvider");
            register(downloadRequest.url, new AutoInstallCallback(mContext,
                    downloadRequest.url, downloadRequest.fileProvider));
        }
        // Added even when a task for the URL already exists; register ignores a null callback.
        register(downloadRequest.url, callback);

        DownloadTask task = dlTasks.get(downloadRequest.url);
        // A repeat request for a URL with a live task starts nothing new and only adds the
        // callbacks above. A new task gets its own Updater, and the list callbacks are told of it
        // with true.
        if (task == null) {
            task = new DownloadTask(mContext, downloadRequest, new Updater());
            dlTasks.put(downloadRequest.url, task);
            executor.execute(task);
            synchronized (dlListCallbacks) {
                for (DownloadListCallback dlListCallback : dlListCallbacks) {
                    dlListCallback.onTaskChanged(task, downloadRequest.url, true);
                }
            }
        }
    }


    /**
     * 判断是否成立，否则抛出异常
     *
     * @param isTrue
     * @param message
     */
    private void checkOrThrow(boolean isTrue, String message) {
        if (!isTrue) {
            throw new MessageException(message);
        }
    }

    /**
     * Per-task throttling state for progress reports; download makes one instance for each new
     * task.
     */
    public class Updater {

        long lastUpdate = 0;

        int couter = 0;

        long step = 0;

        public void limitUpdate(final DownloadResult result) {
            // The first call, or any call while step is still 0, posts at once. step is 1% of the
            // total size, capped at 300 KiB: 10 MiB gives 104857 bytes, and 100 MiB gives 307200.
            // A total that is unknown or below 100 bytes leaves step at 0, so every report is
            // posted.
            if (step == 0) {
                if (result.data.totalSize > 0) {
                    step = result.data.totalSize / 100;
                }
                step = Math.min(step, 300 * 1024);
                lastUpdate = result.data.currentSize;
                update(result);
            } else {
                // After the first post, the size check runs only on every 101st call. It posts
                // only if more than step bytes arrived since the last post.
                if (couter < 100) {
                    couter += 1;
                } else {
                    couter = 0;
                    if (result.data.currentSize - lastUpdate > step) {
                        lastUpdate = result.data.currentSize;
                        update(result);
                    }
                }
            }
        }

        public void normalUpdate(DownloadResult result) {
            update(result);
        }

        /**
         * Restores first-call behaviour, so the next limitUpdate posts at once and recomputes
         * step.
         */
        public void reset() {
            step = 0;
            lastUpdate = 0;
            couter = 0;
        }
    }


    /**
     * 注册下载状态更新回调，需要自己管理生命周期，避免内存泄露。{@link #unregist(DownloadListCallback)}
     *
     * @param callback 回调
     */
    public void regist(final DownloadListCallback callback) {
        synchronized (dlListCallbacks) {
            dlListCallbacks.add(callback);
        }
    }

    /**
     * 取消注册下载状态更新回调，需要自己管理生命周期
     *
     * @param callback 回调
     */
    public void unregist(final DownloadListCallback callback) {
        synchronized (dlListCallbacks) {
            dlListCallbacks.remove(callback);
        }
    }

    /**
     * 注册下载状态更新回调，自动管理生命周期
     *
     * @param url      下载的url。
     * @param callback 回调
     */
    public void register(String url, DownloadCallback callback) {
        if (callback == null) {
            return;
        }
        Set<DownloadCallback> dlCallback = dlCallbacks.get(url);
        if (dlCallback == null) {
            dlCallback = new HashSet<>();
            dlCallbacks.put(url, dlCallback);
        }
        synchronized (dlCallback) {
            // add returns false for a callback already in the set, so the owner is observed only
            // for new entries. Callbacks without an owner stay until they are unregistered or the
            // task ends.
            if (dlCallback.add(callback)) {
                if (callback.getOwer() != null) {
                    callback.getOwer().getLifecycle().addObserver(DownloadManager.this);
                }
            }
        }
    }


    /**
     * 取消注册下载状态更新回调，自动管理生命周期
     *
     * @param url      下载的url。
     * @param callback 回调
     */
    public void unregist(String url, DownloadCallback callback) {
        synchronized (dlCallbacks) {
            Set<DownloadCallback> dlCallback = dlCallbacks.get(url);
            if (dlCallback == null) return;
            if (dlCallback != null) {
                dlCallback.remove(callback);
            }
        }
    }

    /**
     * 取消该生命周期所有的下载回调
     *
     * @param owner 生命周期
     */
    public void unregist(LifecycleOwner owner) {
        synchronized (dlCallbacks) {
            for (Set<DownloadCallback> callbacks : dlCallbacks.values()) {
                // Matches are gathered first and removed afterwards, because removing from the set
                // while iterating it would throw ConcurrentModificationException. Owners are
                // compared by identity.
                HashSet<DownloadCallback> ownerCallbacks = new HashSet<>();
                for (DownloadCallback callback : callbacks) {
                    if (callback.getOwer() == owner) {
                        ownerCallbacks.add(callback);
                    }
                }
                callbacks.removeAll(ownerCallbacks);
            }
        }
    }

    /**
     * 停止下载
     *
     * @param url 下载的url
     */
    public void stop(String url) {
        DownloadTask task = dlTasks.get(url);
        if (task != null) {
            task.stop();
        }
    }

    /**
     * 停止并删除下载文件
     *
     * @param url 下载的url
     */
    public void remove(String url) {
        DownloadTask task = dlTasks.get(url);
        if (task != null) {
            task.remove();
        } else {
            // With no task for the URL, its callbacks are still dropped, and the list callbacks
            // are told with a null task.
            onTaskEnd(url);

        }
    }

    /**
     * 取消所有的回调
     *
     * @param url 下载的url
     */
    private void unregistAll(String url) {
        synchronized (dlCallbacks) {
            Set<DownloadCallback> dlCallback = dlCallbacks.remove(url);
            if (dlCallback != null) {
                dlCallback.clear();
            }
        }
    }

    private void onTaskEnd(String url) {
        unregistAll(url);
        DownloadTask task = dlTasks.remove(url);
        synchronized (dlListCallbacks) {
            for (DownloadListCallback callback : dlListCallbacks) {
                callback.onTaskChanged(task, url, false);
            }
        }
        // shutdown lets tasks already queued still run. Nulling the field makes download build a
        // fresh executor.
        if (dlTasks.size() == 0 && executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * 更新下载状态
     *
     * @param result 下载状态变化的对象
     */
    private void update(final DownloadResult result) {
        // The snapshot is taken on the reporting thread, so the main-thread run sees the values as
        // they were when posted. hold is called only after every callback has run.
        final SnapshotDownloadResult snap = SnapshotDownloadResult.snapshot(result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mainUpdate(snap);
                SnapshotDownloadResult.hold(snap);
            }
        });
    }

    private void mainUpdate(final DownloadResult result) {
        final Set<DownloadCallback> callbacks = dlCallbacks.get(result.url);
        if (callbacks != null) {
            synchronized (callbacks) {
                Iterator<DownloadCallback> it = callbacks.iterator();
                while (it.hasNext()) {
                    DownloadCallback callback = it.next();
                    // Owner-less callbacks and RESUMED owners get every result, and CREATED owners
                    // get only end results. Owners in any other state, such as STARTED, get
                    // nothing.
                    if (callback.getOwer() == null) {
                        callback.onUpdate(result);
                    } else if (callback.getOwer().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        callback.onUpdate(result);
                    } else if (callback.getOwer().getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
                        if (result.staus.isEnd()) {
                            callback.onUpdate(result);
                        }
                    }

                }

            }
        } else {
            Log.e("DownloadManager", "listeners is null,url=" + result.url);
        }

        // End handling follows delivery, so callbacks see the final result before they are
        // removed.
        if (result.staus.isEnd()) {
            onTaskEnd(result.url);
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // On destroy, the owner's callbacks are removed across all URLs and the manager stops
        // observing it.
        if (event == Lifecycle.Event.ON_DESTROY) {
            unregist(source);
            source.getLifecycle().removeObserver(this);
        }
    }
}
