/*
 * Runs as a foreground service that empties the app's cache and Pictures directories on a
 * background thread, then stops itself. onStartCommand posts the notification needed for
 * foreground status, hands clear() to a new single-thread executor and returns the default start
 * mode. The worker calls stopSelf when it is done, and onDestroy removes the notification.
 */
package com.melladex.textaddsticker.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.melladex.textaddsticker.R;
import com.ixralio.common_library.utils.FileUtils;

import java.util.concurrent.Executors;

public class ClearCacheService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context context=getBaseContext();
        NotificationManager manager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (API 26); the builder below names the
        // same "clear_cache" channel id.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel channel=new NotificationChannel("clear_cache",
                    "清理缓存",
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        Notification notification=new NotificationCompat.Builder(context,"clear_cache")
                .setContentText("清理缓存")
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();
        // Keeps the service in the foreground under notification id 110 while the cleanup runs.
        startForeground(110,notification);

        //在后台线程清理缓存，完成后停止服务
        Runnable clearTask=new Runnable() {
            @Override
            public void run() {
                clear();
                stopSelf();
            }
        };
        Executors.newSingleThreadExecutor().submit(clearTask);
        return super.onStartCommand(intent, flags, startId);
    }

    private void clear(){
        Context context=getBaseContext();
        // Returns without clearing if the base context is gone by the time the worker runs.
        if (context==null){
            return;
        }

        String cache= FileUtils.getFilePath(context,"cache");
        String image= FileUtils.getFilePath(context,"Pictures");

        FileUtils.clearDirectory(cache);
        FileUtils.clearDirectory(image);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }
}
