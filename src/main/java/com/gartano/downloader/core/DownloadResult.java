/*
 * Snapshot of a download's state that is handed to callbacks: status, message, URL, three files
 * derived from the URL by DLFileUtils, and the byte counts. The setters return this for chaining,
 * and copyFrom fills one result from another.
 */
package com.gartano.downloader.core;

import android.content.Context;

import com.gartano.downloader.utils.DLFileUtils;

import java.io.File;

public class DownloadResult {


    public DownloadStaus staus = DownloadStaus.PREPARE;
    public String messge = "";

    public String url= null;
    public File destFile = null;
    public File cachedFile = null;
    public File dataFile = null;

    /**
     * Final, so copyFrom copies the counts into this object rather than sharing the source's
     * DownloadData.
     */
    public final DownloadData data = new DownloadData();

    public DownloadResult(Context context, String url){
        this.url = url;
        this.destFile = DLFileUtils.getDestFile(context, url);
        this.cachedFile = DLFileUtils.getDestCacheFile(context, url);
        this.dataFile = DLFileUtils.getDestDataFile(context, url);
    }

    protected DownloadResult(DownloadResult data){
        copyFrom(data);
    }

    public void copyFrom(DownloadResult data){
        this.staus = data.staus;
        this.messge = data.messge;
        this.url =data.url;
        this.destFile = data.destFile;
        this.cachedFile = data.cachedFile;
        this.dataFile = data.dataFile;
        this.data.copy(data.data);
    }


    public DownloadResult setStatus(DownloadStaus staus) {
        this.staus = staus;
        return this;
    }

    public DownloadResult setMessage(String messge) {
        this.messge = messge;
        return this;
    }

    @Override
    public String toString() {
        return "{" +
                "staus=" + staus +
                ", url='" + url + '\'' +
                ", data=" + data +
                ", messge='" + messge + '\'' +
                '}';
    }

    /**
     * Deletes the progress file and the cache file but not destFile; the delete results are
     * ignored.
     */
    public void deleteAllCache() {
        dataFile.delete();
        cachedFile.delete();
    }
}
