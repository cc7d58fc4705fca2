/*
 * Reacts to download updates for a single URL: once a result for that URL reports downloaded, it
 * passes the destination file and file-provider authority to DLFileUtils.intall. equals and
 * hashCode are keyed on the URL, so hash-based collections treat two such callbacks for one URL as
 * equal.
 */
package com.gartano.downloader.callbacks;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.gartano.downloader.core.DownloadResult;
import com.gartano.downloader.utils.DLFileUtils;

public class AutoInstallCallback implements DownloadCallback {

    Context context;
    String url;
    String fileProvider;
    public AutoInstallCallback(Context context, String url, String fileProvider){
        // Keeps the application context, so the callback does not hold on to an activity passed
        // in.
        this.context = context.getApplicationContext();
        this.fileProvider = fileProvider;
        this.url = url;
    }

    @Override
    public LifecycleOwner getOwer() {
        return null;
    }

    @Override
    public void onUpdate(DownloadResult result) {
        if(result.staus.isDownloaded()){
            if(!result.url.equals(url)){
                return;
            }
            DLFileUtils.intall(context, result.destFile, fileProvider);
        }
    }

    @Override
    public int hashCode() {
        return (url+"AutoInstallCallback").hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof AutoInstallCallback)) return false;
        AutoInstallCallback task = (AutoInstallCallback) obj;
        return url.equals(task.url);
    }
}
