package com.gartano.downloader.core;

import java.util.ArrayList;

/**
 * A copy of a DownloadResult handed to the main thread; copies are kept in a small pool and
 * reused after {@link #hold(SnapshotDownloadResult)}.
 */
public class SnapshotDownloadResult extends DownloadResult {

    private static final int MAX_POOL = 8;
    private static final ArrayList<SnapshotDownloadResult> pool = new ArrayList<>();

    private SnapshotDownloadResult(DownloadResult data) {
        super(data);
    }

    public static SnapshotDownloadResult snapshot(DownloadResult result) {
        synchronized (pool) {
            if (!pool.isEmpty()) {
                SnapshotDownloadResult snap = pool.remove(pool.size() - 1);
                snap.copyFrom(result);
                return snap;
            }
        }
        return new SnapshotDownloadResult(result);
    }

    public static void hold(SnapshotDownloadResult snap) {
        synchronized (pool) {
            if (pool.size() < MAX_POOL) {
                pool.add(snap);
            }
        }
    }
}
