/*
 * Mirrors one URL's download state into a system notification and handles taps on it. The
 * constructor creates the channel and a shared builder. onUpdate drops results for other URLs, and
 * updateNotify rewrites the title, text, tap intent and progress on that builder before posting it
 * under the URL's hash as the notification id. Taps send broadcasts to the nested NotifyBroadcast
 * receiver. That receiver either asks DownloadManager to stop the URL, or calls DLFileUtils.intall
 * and cancels the notification when that call returns true.
 */
package com.gartano.downloader.callbacks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LifecycleOwner;

import com.gartano.downloader.DownloadManager;
import com.gartano.downloader.R;
import com.gartano.downloader.core.DownloadResult;
import com.gartano.downloader.core.DownloadStaus;
import com.gartano.downloader.utils.DLFileUtils;

import java.io.File;

public class NotifycationUpdater implements DownloadCallback {
    Context context;
    NotificationManagerCompat notificationManager;
    String fileProvider;
    /**
     * Reused across every update, so settings from earlier states, such as the progress bar or
     * content intent, stay in place unless a later branch overwrites them.
     */
    private NotificationCompat.Builder builder;

    private String url;

    public NotifycationUpdater(Context context, final String url, String fileProvider){
        this.context = context.getApplicationContext();
        this.fileProvider = fileProvider;
        notificationManager = NotificationManagerCompat.from(context);
        this.url = url;
        // The channel must exist before anything is posted to CHANNEL_ID on API 26 and later;
        // creating it again with the same id leaves the existing channel in place.
        createNotificationChannel();
        initUpdateBuilder();
    }
    @Override
    public LifecycleOwner getOwer() {
        return null;
    }



    @Override
    public void onUpdate(DownloadResult data) {
        if(!url.equals(data.url)){
            return;
        }
        updateNotify(data);
    }

    @Override
    public int hashCode() {
        // The class-name suffix keeps this hash apart from other callback types built on the same
        // URL.
        return (url+NotifycationUpdater.class.getSimpleName()).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof NotifycationUpdater)) return false;
        NotifycationUpdater task = (NotifycationUpdater) obj;
        return url.equals(task.url);
    }

    private static final String CHANNEL_ID = "download";


    private void initUpdateBuilder(){
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSound(null)
                .setOnlyAlertOnce(true);
    }
    private void updateNotify(DownloadResult data){
        if(data.staus.isDownloaded()){
            builder.setContentTitle("下载完成");
            builder.setContentText("下载完成，点击安装");
            builder.setContentIntent(getInstallAPKIntent(data.url, data.destFile));
        }else  if(data.staus.isFail()){
            builder.setContentTitle("下载安装包");
            // A stop or removal by the user is shown as paused; any other failure status is shown
            // as failed.
            if(data.staus == DownloadStaus.FAIL_USER_REMOVE
                    || data.staus == DownloadStaus.FAIL_USER_STOP)
                builder.setContentText("下载已暂停");
            else builder.setContentText("下载失败");
            builder.setAutoCancel(true);
        }else{
            builder.setAutoCancel(true);
            builder.setContentTitle("正在下载安装包");
            builder.setContentText("下载中，点击暂停");
            // Tapping the in-progress notification sends ACTION_CANCEL, which stops this URL's
            // download.
            builder.setContentIntent(createCancleIntent(data.url));
            // Indeterminate when the downloaded size exceeds the known total
            builder.setProgress((int)data.data.totalSize,
                    (int)data.data.currentSize, data.data.currentSize > data.data.totalSize);
        }
        // Using url.hashCode() as the id makes each update replace the same notification for that
        // URL, and lets NotifyBroadcast cancel it by recomputing the hash.
        notificationManager.notify(data.url.hashCode(), builder.build());
    }



    private PendingIntent createCancleIntent(String url){
        Intent intent = new Intent(context, NotifyBroadcast.class);
        intent.setAction(NotifyBroadcast.ACTION_CANCEL);
        intent.putExtra(NotifyBroadcast.URL, url);
        // The request code url.hashCode() gives each URL its own PendingIntent, and the action
        // keeps the cancel and install intents apart; FLAG_UPDATE_CURRENT refreshes the extras of
        // an existing match.
        return PendingIntent.getBroadcast(context, url.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }



    public PendingIntent getInstallAPKIntent(String url, File destFile) {
        Intent intent = new Intent(context, NotifyBroadcast.class);
        intent.setAction(NotifyBroadcast.ACTION_INSTALL);
        intent.putExtra(NotifyBroadcast.URL, url);
        intent.putExtra(NotifyBroadcast.DEST_FILE, destFile.getAbsolutePath());
        intent.putExtra(NotifyBroadcast.FILEPROVIDER, fileProvider);
        return PendingIntent.getBroadcast(context, url.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void createNotificationChannel() {
        // Notification channels only exist on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance with the sound cleared, so the channel shows notifications
            // without playing a sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("下载通知");
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

    }




    /**
     * Static nested class, so the system can create it without an outer instance; it rebuilds
     * everything it needs from the context and the intent extras.
     */
    public static class NotifyBroadcast extends BroadcastReceiver{
        static final String ACTION_CANCEL = "notification_cancelled";
        static final String ACTION_INSTALL = "notification_install";
        static final String URL = "DOWNLOAD_URL";
        static final String DEST_FILE = "DEST_FILE";
        static final String FILEPROVIDER = "FILEPROVIDER";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String url = intent.getStringExtra(URL);
            if(action.equals(ACTION_CANCEL)){
                //取消下載
                DownloadManager.get(context).stop(url);
            }else if(NotifyBroadcast.ACTION_INSTALL.equals(action)){
                // The URL is required because the install path recomputes the destination file
                // from it.
                if(url == null) return;
                File file = DLFileUtils.getDestFile(context, url);
                String fileProvider = intent.getStringExtra(FILEPROVIDER);
                // The notification is removed only when intall reports success, so a failed
                // attempt leaves it available for another tap.
                if(DLFileUtils.intall(context, file, fileProvider)){
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    notificationManager.cancel(url.hashCode());
                }
            }
        }
    }
}
