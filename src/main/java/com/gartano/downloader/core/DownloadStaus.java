/*
 * Lifecycle states of one download; DOWNLOADED and the four FAIL_ states are terminal, so isEnd is
 * true for exactly those five, and false for PREPARE and DOWNLOADING.
 */
package com.gartano.downloader.core;

public enum DownloadStaus {
    /*
    * 准备中，尚未开始传输
    * */
    PREPARE,
    DOWNLOADING,
    DOWNLOADED,
    /*
    * 网络或服务器错误，保留缓存以便续传
    * */
    FAIL_NETWORK,
    /*
    * 本地文件写入失败
    * */
    FAIL_FILE,
    FAIL_USER_STOP,
    FAIL_USER_REMOVE;

    public boolean isDownloaded() {
        return this == DOWNLOADED;
    }

    public boolean isFail() {
        return this == FAIL_NETWORK || this == FAIL_FILE
                || this == FAIL_USER_STOP || this == FAIL_USER_REMOVE;
    }

    public boolean isEnd() {
        return isDownloaded() || isFail();
    }
}
