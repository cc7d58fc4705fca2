/*
 * Options for one download: the URL, the file-provider authority, and flags for resuming, reusing
 * a finished cache, auto-install and showing a notification. The one-argument constructor leaves
 * fileProvider null.
 */
package com.gartano.downloader.core;

public class DownloadRequest {
    public String url;
    public String fileProvider;
    /*
    * 是否试图接续上一次下载
    * */
    public boolean useOldFile = true;
    /*
    * 是否试图使用已经下载好的缓存文件
    * */
    public boolean useCache = true;
    public boolean autoInstall = false;

    public boolean showNotifycation = true;


    public DownloadRequest(String url, String fileProvider){
        this.fileProvider = fileProvider;
        this.url = url;
    }


    public DownloadRequest(String url){
        this.url = url;
    }
}
