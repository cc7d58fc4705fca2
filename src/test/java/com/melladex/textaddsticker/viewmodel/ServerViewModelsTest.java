/*
 * Runs four server-facing viewmodels under Robolectric against a StandInServer serving files from
 * stubs/server/data, then checks each result against those same files. Each test starts a fresh
 * server and points the app at it through the textaddsticker.baseUrl system property before the
 * viewmodel is built. @After stops the server and clears the property again. Results come back
 * through LiveData, which await waits on by idling the main looper. The data files are reread with
 * json, so expected values follow their content rather than literals.
 */
package com.melladex.textaddsticker.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.ixralio.common_library.utils.SaveUtils;
import com.ixralio.identification.utils.SaveConstants;
import com.melladex.textaddsticker.base.Rest;
import com.melladex.textaddsticker.bean.UpdateBean;
import com.xinlan.imageeditlibrary.dragon.TextTypeface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import stubs.server.StandInServer;

/** The viewmodels that talk to the app server, run against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerViewModelsTest {

    /**
     * A relative path, resolved against the working directory, so the tests must run where
     * stubs/server/data exists; the server and json both read from it.
     */
    static final Path DATA = Paths.get("stubs/server/data");
    StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, DATA);
        // Port 0 lets the server pick a free port, so the URL is built from port() after start;
        // clearing it in stopServer keeps a dead address from leaking into later tests.
        System.setProperty("textaddsticker.baseUrl", "http://127.0.0.1:" + server.port() + "/almanac/");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("textaddsticker.baseUrl");
    }

    /** Runs the main looper until the LiveData holds a value (the call itself runs on OkHttp's threads). */
    static <T> T await(LiveData<T> live) throws InterruptedException {
        // A LiveData set to null looks the same as one never set, so a call that delivers null
        // runs into this ten-second deadline; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10_000;
        while (live.getValue() == null) {
            if (System.currentTimeMillis() > end) fail("no result within 10 s");
            // LiveData.postValue delivers through the main looper, so idling it is what lets a
            // posted result become visible to getValue.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return live.getValue();
    }

    /**
     * Parses a file under DATA as UTF-8 JSON, the directory handed to the server.
     */
    static JSONObject json(String file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8));
    }

    @Test
    public void splashConfigIsSavedAndAFailureReported() throws Exception {
        SplashViewmodel vm = new SplashViewmodel();
        vm.getConfig();
        assertTrue(await(vm.getConfigData()).isSuccess());
        JSONObject common = json("config/common_config.json");
        // The null default makes a missing save compare as null, so the value must have been
        // stored.
        assertEquals(common.getString("shareAddress"), SaveUtils.getString(SaveConstants.INSTANCE.getSHARE_ADDRESS(), null));
        // Both sides go through JSONObject.toString, so the stored group info is compared as
        // parsed JSON rather than as the raw text; the "{}" default turns a missing value into an
        // empty object that fails.
        JSONObject group = new JSONObject(SaveUtils.getString(SaveConstants.INSTANCE.getUSER_GROUP_INFO(), "{}"));
        assertEquals(common.getJSONObject("userGroupInfo").toString(), group.toString());

        // With the server gone the next request cannot connect, so the viewmodel must still
        // deliver a Rest with isSuccess false, or await would time out.
        server.stop();
        SplashViewmodel offline = new SplashViewmodel();
        offline.getConfig();
        assertFalse(await(offline.getConfigData()).isSuccess());
    }

    @Test
    public void updateBeanComesFromTheServer() throws Exception {
        UpdateViewmodel vm = new UpdateViewmodel();
        vm.checkUpdate();
        Rest<UpdateBean> rest = await(vm.getUpdate());
        assertTrue(rest.isSuccess());
        JSONObject update = json("update.json");
        assertEquals(update.getInt("versionCode"), rest.getData().getVersionCode());
        assertEquals(update.getInt("sincevsCode"), rest.getData().getSincevsCode());
        // The port changes on every run, so this URL ties the download link to the running
        // server's host and port.
        assertEquals("http://127.0.0.1:" + server.port() + "/files/app.apk", rest.getData().getDownloadUrl());
    }

    @Test
    public void feedbackReachesTheServerAndEmptyContentFails() throws Exception {
        FeedbackViewmodel vm = new FeedbackViewmodel();
        vm.feedback("字体太少", "13800138000");
        assertTrue(await(vm.getFeedback()).isSuccess());
        // feedback() records each accepted submission as a content, contact pair in arrival order.
        assertEquals(1, server.feedback().size());
        assertEquals("字体太少", server.feedback().get(0)[0]);
        assertEquals("13800138000", server.feedback().get(0)[1]);

        // The screen refuses an empty field itself; the server refuses an empty content too.
        FeedbackViewmodel empty = new FeedbackViewmodel();
        empty.feedback("", "13800138000");
        assertFalse(await(empty.getFeedback()).isSuccess());
        // Still one entry, so the rejected empty content was never recorded.
        assertEquals(1, server.feedback().size());
    }

    @Test
    public void serverFontsFollowTheLocalOnesAsDownloads() throws Exception {
        TypefaceViewModel vm = new TypefaceViewModel();
        vm.getTypefaces();
        List<TextTypeface> list = await(vm.getTypefaceDatas());
        int n = list.size();
        // n > 3 leaves at least two local entries ahead of the two server fonts, so the check
        // below covers more than the default alone.
        assertTrue(n > 3);
        assertEquals(TextTypeface.TYPE_DEFAULT, list.get(0).type);
        // Every entry before the last two must be non-server, which pins the server fonts to the
        // end of the list.
        for (int i = 0; i < n - 2; i++) assertNotEquals(TextTypeface.TYPE_SERVER, list.get(i).type);
        // Expected order from the server data; fileName has no extension, while downloadUrl adds
        // .ttf under /files/fonts/.
        String[] names = {"Mono", "SerifBold"};
        for (int i = 0; i < 2; i++) {
            TextTypeface t = list.get(n - 2 + i);
            assertEquals(names[i], t.fileName);
            assertEquals(TextTypeface.TYPE_SERVER, t.type);
            assertEquals(1, t.isNeedDownload);
            assertEquals("http://127.0.0.1:" + server.port() + "/files/fonts/" + names[i] + ".ttf", t.downloadUrl);
        }
    }
}
