/*
 * Listener told when a DownloadTask changes, with an action label and a run flag.
 */
package com.gartano.downloader.callbacks;

import com.gartano.downloader.core.DownloadTask;

public interface DownloadListCallback {
    void onTaskChanged(DownloadTask task, String action, boolean isOnRun);
}
