/*
 * Runs real downloads against a local HTTP server. The first response is cut halfway, so the
 * manager must fail, keep the partial file and its progress record, and resume with a Range
 * request. It must then finish the file, notify, hand the APK to the installer and reuse the
 * finished file without a new request. download registers a callback, records each update as
 * {status ordinal, current, total} and pumps the main looper until an end status or a 20 s
 * deadline. A second test checks per-download notification intents and list-callback
 * unregistering.
 */
package com.gartano.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.gartano.downloader.callbacks.DownloadCallback;
import com.gartano.downloader.callbacks.DownloadListCallback;
import com.gartano.downloader.callbacks.NotifycationUpdater;
import com.gartano.downloader.core.DownloadData;
import com.gartano.downloader.core.DownloadRequest;
import com.gartano.downloader.core.DownloadResult;
import com.gartano.downloader.core.DownloadStaus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    static final int SIZE = 1 << 20;
    /**
     * Filled from a fixed seed, so every run serves the same 1 MiB.
     */
    final byte[] apk = new byte[SIZE];
    /**
     * One entry per request, with "null" when no Range header was sent, so a test can count
     * requests and check the resume offset.
     */
    final List<String> ranges = new ArrayList<>();
    boolean cutNext = true;
    HttpServer server;

    /** Serves apk, honouring "Range: bytes=n-"; while cutNext, sends half of it and drops the connection. */
    String startServer() throws IOException {
        new Random(7).nextBytes(apk);
        // Port 0 lets the system choose a free port. The URL returned below reads the port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Strips every non-digit, so "bytes=524288-" gives 524288.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (from > 0) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
            // Announces SIZE − from bytes even on the cut attempt, so the client sees the body end
            // early.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, SIZE - from);
            OutputStream out = ex.getResponseBody();
            // Only the first response is cut. cutNext is cleared before writing, so the resumed
            // request gets the full remainder.
            boolean cut = cutNext;
            cutNext = false;
            out.write(apk, from, cut ? SIZE / 2 : SIZE - from);
            out.close(); // the cut attempt throws here (fewer bytes than announced) and the server drops the connection
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** Runs one download as UpdateDialog does and returns {status, current, total} of every update. */
    List<long[]> download(Context context, String url) throws InterruptedException {
        List<long[]> updates = new ArrayList<>();
        DownloadRequest request = new DownloadRequest(url, "com.melladex.textaddsticker.fileprovider");
        request.showNotifycation = true;
        request.autoInstall = true;
        DownloadManager.get(context).download(request, new DownloadCallback() {
            @Override
            public LifecycleOwner getOwer() {
                return null;
            }

            @Override
            public void onUpdate(DownloadResult r) {
                // Stores the ordinal instead of the enum, so staus can map it back to a
                // DownloadStaus.
                updates.add(new long[]{r.staus.ordinal(), r.data.currentSize, r.data.totalSize});
            }
        });
        long deadline = System.currentTimeMillis() + 20000;
        while ((updates.isEmpty() || !staus(updates.get(updates.size() - 1)).isEnd())
                && System.currentTimeMillis() < deadline) {
            // Updates are delivered through the main looper, which Robolectric does not run by
            // itself, so each pass idles it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return updates;
    }

    static DownloadStaus staus(long[] update) {
        return DownloadStaus.values()[(int) update[0]];
    }

    @Test
    public void cutDownloadResumesToTheWholeFileThenInstalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = startServer();
        DownloadResult paths = new DownloadResult(app, url);

        List<long[]> first = download(app, url);
        assertEquals(DownloadStaus.FAIL_NETWORK, staus(first.get(first.size() - 1)));
        // The progress record on disk gives the resume offset that the second request must use.
        long partial = DownloadData.read(paths.dataFile).currentSize;
        assertTrue(partial > 0 && partial < SIZE && paths.cachedFile.exists());
        assertFalse(paths.destFile.exists());

        List<long[]> second = download(app, url);
        assertEquals("bytes=" + partial + "-", ranges.get(1));
        long[] last = second.get(second.size() - 1);
        assertEquals(DownloadStaus.DOWNLOADED, staus(last));
        assertEquals(SIZE, last[1]);
        assertEquals(SIZE, last[2]);
        boolean progress = false;
        for (long[] u : second) {
            // Requires at least one DOWNLOADING update strictly between the resume offset and the
            // end, with the full total known.
            progress |= staus(u) == DownloadStaus.DOWNLOADING && u[1] > partial && u[1] < SIZE && u[2] == SIZE;
        }
        assertTrue("progress reported", progress);
        assertArrayEquals(apk, Files.readAllBytes(paths.destFile.toPath()));
        // On success both the partial file and the progress record are removed.
        assertFalse(paths.cachedFile.exists() || paths.dataFile.exists());

        // notification shows the end, and the APK went to the installer through the FileProvider
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("下载完成", n.extras.getString(Notification.EXTRA_TITLE));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.melladex.textaddsticker.fileprovider", install.getData().getAuthority());

        // a finished file is reused without asking the server again
        assertEquals(DownloadStaus.DOWNLOADED, staus(download(app, url).get(1)));
        assertEquals(2, ranges.size());
    }

    @Test
    public void notificationTapsActOnTheirOwnDownloadAndListCallbacksUnregister() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Port 9 is never contacted here: the updater is fed a status directly.
        String[] urls = {"http://127.0.0.1:9/a.apk", "http://127.0.0.1:9/b.apk"};
        for (String url : urls) {
            NotifycationUpdater updater = new NotifycationUpdater(app, url, "p");
            DownloadResult progress = new DownloadResult(app, url).setStatus(DownloadStaus.DOWNLOADING);
            updater.onUpdate(progress);
            // Each download's notification has its url's hashCode as its id, so the two urls get
            // separate notifications.
            Notification n = shadowOf(notifications).getNotification(url.hashCode());
            // the pause tap and the install tap carry this download's url
            assertEquals(url, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("DOWNLOAD_URL"));
            assertEquals(url, shadowOf(updater.getInstallAPKIntent(url, progress.destFile)).getSavedIntent().getStringExtra("DOWNLOAD_URL"));
        }

        int[] told = {0};
        DownloadListCallback list = (task, url, running) -> told[0]++;
        DownloadManager manager = DownloadManager.get(app);
        manager.regist(list);
        // Removing an unknown url still tells registered list callbacks that it ended, so told
        // becomes 1.
        manager.remove(urls[0]); // no such task: list callbacks hear that it ended
        manager.unregist(list);
        manager.remove(urls[0]);
        assertEquals(1, told[0]);
    }
}
