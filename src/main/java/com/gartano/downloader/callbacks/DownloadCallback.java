/*
 * Listener that receives each DownloadResult update and exposes a LifecycleOwner.
 */
package com.gartano.downloader.callbacks;

import androidx.lifecycle.LifecycleOwner;

import com.gartano.downloader.core.DownloadResult;

public interface DownloadCallback {
    LifecycleOwner getOwer();
    void onUpdate(DownloadResult data);
}
