/*
 * Runs one download as a Runnable: it reports PREPARE, may finish at once from an existing
 * destination file, then opens an HTTP connection, asking for a Range from the recorded offset
 * when the old record and partial file can be reused. Bytes go into cachedFile in chunks while the
 * recorder tracks sizes, and each chunk is pushed to the updater through limitUpdate. At the end
 * cachedFile is renamed to destFile and the record file deleted; stop() and remove() only set
 * volatile flags that the copy loop checks between chunks.
 */
package com.gartano.downloader.core;

import android.content.Context;

import com.gartano.downloader.DownloadManager;
import com.gartano.downloader.utils.DownloadIo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个 url 到 {@link DownloadResult#destFile}。下载中写入 cachedFile，进度记在 dataFile，
 * 再次下载时用 Range 从已下载的位置续传。
 */
public class DownloadTask implements Runnable {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    final DownloadRequest request;
    final DownloadManager.Updater updater;
    final DownloadResult result;

    /**
     * May be written from another thread through stop() or remove() while run() is copying;
     * volatile so the loop sees the change on its next check.
     */
    private volatile boolean stopped = false;
    private volatile boolean removed = false;

    public DownloadTask(Context context, DownloadRequest request, DownloadManager.Updater updater) {
        this.request = request;
        this.updater = updater;
        this.result = new DownloadResult(context.getApplicationContext(), request.url);
    }

    /**
     * 暂停，已下载部分保留以便续传
     */
    public void stop() {
        stopped = true;
    }

    /**
     * 停止并删除已下载的文件
     */
    public void remove() {
        removed = true;
        // Also sets stopped so run() leaves by the same path as a stop; endByUser then reads
        // removed to clear the cache and report FAIL_USER_REMOVE.
        stopped = true;
    }

    @Override
    public void run() {
        result.setStatus(DownloadStaus.PREPARE).setMessage("");
        updater.normalUpdate(result);
        if (stopped) {
            endByUser();
            return;
        }
        // With useCache an existing destFile counts as finished; both sizes come from its length
        // so the listener sees current equal to total.
        if (request.useCache && result.destFile.exists()) {
            result.data.totalSize = result.destFile.length();
            result.data.currentSize = result.data.totalSize;
            end(DownloadStaus.DOWNLOADED, "");
            return;
        }

        DownloadRecoder recoder;
        try {
            recoder = new DownloadRecoder(result.dataFile);
        } catch (IOException e) {
            end(DownloadStaus.FAIL_FILE, e.toString());
            return;
        }
        DownloadData old = DownloadData.read(result.dataFile);
        // Resume needs all three: reuse asked, a valid old record and the partial file still
        // present; otherwise deleteAllCache runs and the download starts from zero.
        if (request.useOldFile && old.validCache() && result.cachedFile.exists()) {
            recoder.copy(old);
        } else {
            result.deleteAllCache();
        }

        HttpURLConnection connection = null;
        Copyer copyer = null;
        try {
            // A Range header is sent only when currentSize is above 0, so a fresh record asks for
            // the whole file.
            connection = open(recoder.currentSize);
            int code = connection.getResponseCode();
            // Restart when the server rejects the range, or when the start or total parsed from
            // Content-Range differ from the record; for example a record of 500 of 1000 answered
            // with a total of 1200 is redownloaded from 0.
            boolean restart = code == 416; // Range Not Satisfiable
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                // String.valueOf turns a missing header into the text "null" instead of a null
                // reference.
                DownloadData range = DownloadData.fromHeader(String.valueOf(connection.getHeaderField("Content-Range")));
                restart = range.currentSize != recoder.currentSize || range.totalSize != recoder.totalSize;
            }
            if (restart) {
                // 记录与服务器上的文件不符，从头下载
                connection.disconnect();
                result.deleteAllCache();
                recoder.reset();
                connection = open(0);
                code = connection.getResponseCode();
            }
            // A 200 means the whole body is coming, Range or not, so progress and the partial file
            // are dropped; getContentLength gives -1 when the length is unknown, which is clamped
            // to 0.
            if (code == HttpURLConnection.HTTP_OK) {
                recoder.reset();
                result.cachedFile.delete();
                recoder.totalSize = Math.max(connection.getContentLength(), 0);
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                end(DownloadStaus.FAIL_NETWORK, "http " + code);
                return;
            }

            copyer = new Copyer(connection.getInputStream(), result.cachedFile, recoder);
            recoder.saveData();
            result.data.copy(recoder);
            result.setStatus(DownloadStaus.DOWNLOADING);
            updater.reset();
            // Each copy() moves one chunk and -1 marks end of stream; stopped is checked before
            // every chunk, so a stop takes effect after the chunk in progress.
            while (!stopped && copyer.copy() != -1) {
                result.data.copy(recoder);
                updater.limitUpdate(result);
            }
            // Closed before the rename, and nulled so the finally block does not close it a second
            // time.
            DownloadIo.close(copyer);
            copyer = null;
            result.data.copy(recoder);
            if (stopped) {
                endByUser();
                return;
            }
            // A short body can be caught only when the total is known; with totalSize 0 any end of
            // stream counts as complete. Example: total 1000, current 800 gives FAIL_NETWORK and
            // leaves the partial file for a later resume.
            if (recoder.totalSize > 0 && recoder.currentSize < recoder.totalSize) {
                end(DownloadStaus.FAIL_NETWORK, "connection closed early");
                return;
            }
            // The final size is what was written, which also fills in a total that was unknown.
            result.data.totalSize = result.data.currentSize;
            // Any old destFile is removed first, as renameTo can fail when the target exists.
            result.destFile.delete();
            if (!result.cachedFile.renameTo(result.destFile)) {
                end(DownloadStaus.FAIL_FILE, "rename failed: " + result.destFile);
                return;
            }
            result.dataFile.delete();
            end(DownloadStaus.DOWNLOADED, "");
        } catch (IOException e) {
            // A stop can also surface here as a failed read; with the flag set it is reported as a
            // user stop rather than a network failure.
            DownloadIo.close(copyer);
            copyer = null;
            result.data.copy(recoder);
            if (stopped) endByUser();
            else end(DownloadStaus.FAIL_NETWORK, e.toString());
        } finally {
            DownloadIo.close(copyer);
            DownloadIo.close(recoder);
            if (connection != null) connection.disconnect();
        }
    }

    private HttpURLConnection open(long from) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        if (from > 0) {
            connection.setRequestProperty("Range", "bytes=" + from + "-");
        }
        return connection;
    }

    private void endByUser() {
        if (removed) {
            result.deleteAllCache();
            end(DownloadStaus.FAIL_USER_REMOVE, "");
        } else {
            end(DownloadStaus.FAIL_USER_STOP, "");
        }
    }

    /**
     * Each return path of run() ends here or in endByUser, so the updater gets a final
     * normalUpdate carrying the terminal status.
     */
    private void end(DownloadStaus staus, String message) {
        result.setStatus(staus).setMessage(message);
        updater.normalUpdate(result);
    }
}
