/*
 * Launches the app through SplashActivity against a StandInServer started for each test on a free
 * port. The server serves a temporary copy of stubs/server/data, so tests can rewrite files such
 * as update.json without touching the source tree. A system property points the app's base URL at
 * that server, and the downloader and FileProvider caches are reset by reflection before
 * BaseApplication.app.init() runs. The tests cover the update dialog and its download, the history
 * list backed by the Gallery provider, Mine's entries, Back on Home and the cache-clearing
 * service. The class's own await() idles the main looper while network and download work finishes
 * on other threads. open() builds whichever activity was started next.
 */
package com.melladex.textaddsticker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gartano.downloader.DownloadManager;
import com.ixralio.common_library.utils.FileUtils;
import com.ixralio.common_library.utils.SaveUtils;
import com.ixralio.identification.utils.SaveConstants;
import com.ixralio.map.base.BaseApplication;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.bean.ImageRecordBean;
import com.melladex.textaddsticker.dao.ImageRecordDao;
import com.melladex.textaddsticker.services.ClearCacheService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import stubs.server.StandInServer;

/** J1 and J10-J13, run from the launcher against the stand-in server, with the user's taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeMineJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private Path data;

    @Before
    public void startServer() throws Exception {
        data = tmp.newFolder("data").toPath();
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk visits a directory before its contents, so each directory exists before
            // files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isDirectory(p)) Files.createDirectories(data.resolve(from.relativize(p).toString()));
                else Files.copy(p, data.resolve(from.relativize(p).toString()));
            }
        }
        // Port 0 lets the server take any free port, and server.port() reads back the one chosen.
        server = StandInServer.start(0, data);
        System.setProperty("textaddsticker.baseUrl", "http://127.0.0.1:" + server.port() + "/almanac/");
        // a fresh process as on a device: drop what earlier tests in this JVM left in the downloader and FileProvider
        Field manager = DownloadManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        // Setting the static field to null makes the downloader build a new manager on next use.
        manager.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        SaveUtils.putBoolean(SaveConstants.INSTANCE.getREAD_PROTOCOL(), true); // consent given earlier
        // init runs only after the base URL, the cache resets and the consent flag are in place,
        // so it starts with all three.
        BaseApplication.app.init();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps later tests in the same JVM from pointing at this stopped
        // server's port.
        System.clearProperty("textaddsticker.baseUrl");
    }

    @Test
    public void j1UpdateOfferedDownloadedInstalledForcedAndByHand() throws Exception {
        HomeActivity home = home();
        // Home shows the update dialog on launch; its version and message come from the copied
        // update.json.
        DialogFragment dialog = dialog(home, "update");
        assertEquals("1.1", text(dialog.requireView(), R.id.tv_dialog_update_version));
        assertEquals("新增文字模板，修复已知问题", text(dialog.requireView(), R.id.tv_dialog_update_msg));
        assertTrue(dialog.isCancelable()); // sincevsCode 1: optional
        dialog.requireView().findViewById(R.id.bt_dialog_update_confirm).performClick();
        // The confirm button's download runs off the main thread, so this polls until the install
        // intent is started.
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI must use the app's FileProvider authority, and reading through it must
        // give the same bytes as app.apk in the data folder.
        assertEquals(BaseApplication.Companion.getFileProvider(), install.getData().getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertEquals(new String(Files.readAllBytes(data.resolve("app.apk"))), new String(in.readAllBytes()));
        }
        // The first posted notification must carry the download-finished title.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TITLE));

        // Mine's update row asks again by hand
        home.findViewById(R.id.rl_activity_home_mine).performClick();
        MineActivity mine = open(MineActivity.class);
        mine.findViewById(R.id.rl_activity_mine_update).performClick();
        dialog(mine, "update");

        // installed 1 < sincevsCode 3: forced; its cancel closes Home
        update("{\"versionCode\":3,\"sincevsCode\":3,\"downloadUrl\":\"{host}/files/app.apk\"}");
        // Home is built directly so that its launch reads the rewritten update.json, with no
        // SplashActivity run.
        HomeActivity forcedHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DialogFragment forced = dialog(forcedHome, "update");
        assertFalse(forced.isCancelable());
        // Only the cancel button is tapped on the non-cancelable dialog, and it must finish the
        // Home it was shown on.
        forced.requireView().findViewById(R.id.bt_dialog_update_cancel).performClick();
        assertTrue(forcedHome.isFinishing());

        // nothing newer: Mine says so
        update("{\"versionCode\":1,\"sincevsCode\":1,\"downloadUrl\":\"{host}/files/app.apk\"}");
        mine.findViewById(R.id.rl_activity_mine_update).performClick();
        toast("已经是最新版本了");
    }

    /** The gallery as MediaStore answers the result screens: each row's file path in DATA. */
    public static class Gallery extends ContentProvider {
        final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(uri, paths.size() - 1);
        }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only URIs ending in a numeric id get a row. Any other last segment gets a null
            // cursor.
            if (!uri.getLastPathSegment().matches("\\d+")) return null; // no thumbnails (Glide asks)
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            // One row holding the id and the file path stored for that index.
            cursor.addRow(new Object[]{ContentUris.parseId(uri), paths.get((int) ContentUris.parseId(uri))});
            return cursor;
        }
    }

    @Test
    public void j10HistoryListsNewestFirstOpensAndDeletes() throws Exception {
        // Registered before the records are made so that record()'s inserts reach this provider.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The records carry timestamps 1000 and 2000; the list must show the 2000 record in row 0
        // and the 1000 record below it.
        String older = record("图片加文字", 1000), newer = record("文字GIF", 2000);
        HomeActivity home = home();
        home.findViewById(R.id.rl_activity_home_mine).performClick();
        MineActivity mine = open(MineActivity.class);
        mine.findViewById(R.id.rl_activity_mine_record).performClick();
        RecyclerView list = open(RecordActivity.class).findViewById(R.id.recycler_activity_record);
        assertEquals("文字GIF", text(row(list, 0), R.id.tv_item_record_type));
        assertEquals("图片加文字", text(row(list, 1), R.id.tv_item_record_type));

        row(list, 0).performClick();
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonImageActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(newer, result.getStringExtra("path"));
        // The tapped GIF record opens the result screen with its URI and type 1.
        assertEquals(1, result.getIntExtra("type", 0));

        // Deleting row 0 must shrink both the shown list and a freshly opened one to one row. The
        // record left in the database must be the older one.
        row(list, 0).findViewById(R.id.img_item_record_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        mine.findViewById(R.id.rl_activity_mine_record).performClick();
        RecyclerView again = open(RecordActivity.class).findViewById(R.id.recycler_activity_record);
        assertEquals(1, again.getAdapter().getItemCount());
        assertEquals(older, ImageRecordDao.INSTANCE.getAllRecord().get(0).getPath());
    }

    @Test
    public void j11MineSharesSendsFeedbackOpensPagesClearsRatesAndJoinsTheGroup() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.rl_activity_home_mine).performClick();
        MineActivity mine = open(MineActivity.class);

        mine.findViewById(R.id.rl_activity_mine_share).performClick();
        // The share row starts a chooser; its wrapped intent's text must end with the app's
        // download address.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "http://sticker-api.example/almanac/files/app.apk"));

        mine.findViewById(R.id.rl_activity_mine_feedback).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class);
        EditText content = feedback.findViewById(R.id.edit_feedback_descript);
        EditText phone = feedback.findViewById(R.id.edit_feedback_phone);
        // An empty submit is refused first. A 7-digit phone is refused next, and the 11-digit one
        // is accepted. The server must then hold the content and phone as its first feedback
        // entry.
        feedback.findViewById(R.id.tv_feedback_submit).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        content.setText("字体太少");
        phone.setText("1380000");
        feedback.findViewById(R.id.tv_feedback_submit).performClick();
        assertEquals("电话格式有误", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000000");
        feedback.findViewById(R.id.tv_feedback_submit).performClick();
        toast("提交成功");
        assertEquals("字体太少", server.feedback().get(0)[0]);
        assertEquals("13800000000", server.feedback().get(0)[1]);

        mine.findViewById(R.id.rl_activity_mine_protocol).performClick();
        // The protocol row opens ProtocolActivity with type 0 and the privacy row with type 1.
        assertEquals(0, open(ProtocolActivity.class).getIntent().getIntExtra("type", -1));
        mine.findViewById(R.id.rl_activity_mine_privacy).performClick();
        assertEquals(1, open(ProtocolActivity.class).getIntent().getIntExtra("type", -1));

        // A file placed in the external font directory must be gone after the cache-clear row
        // runs.
        File font = new File(app.getExternalFilesDir("font"), "a.ttf");
        assertTrue(font.createNewFile());
        mine.findViewById(R.id.rl_activity_mine_cache).performClick();
        toast("缓存清除完成");
        assertFalse(font.exists());

        mine.findViewById(R.id.rl_activity_mine_thumbup).performClick();
        // The rating row must open the store details page for this app's own package name.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()),
                shadowOf(app).getNextStartedActivity().getData());

        mine.findViewById(R.id.rl_activity_mine_about).performClick();
        open(AboutActivity.class);

        mine.findViewById(R.id.rl_activity_mine_qq).performClick();
        UserGroupActivity group = open(UserGroupActivity.class);
        // The group name and number are read through the decor view from the data the server
        // returned.
        assertEquals("用户群 (stand-in)", text(group.getWindow().getDecorView(), R.id.tv_activity_user_group_name));
        assertEquals("123456789", text(group.getWindow().getDecorView(), R.id.tv_activity_user_group_number));
        group.findViewById(R.id.tv_activity_user_group_submit).performClick();
        // The join button's URI must end with the group key as an encoded k= query value.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("k%3Dstandin-group-key"));
    }

    @Test
    public void j12BackOnHomeAsksCancelStaysConfirmCloses() throws Exception {
        HomeActivity home = home();
        // back() returns whether the leaving screen finished. Cancel closes only that screen and
        // keeps Home; confirm closes Home as well.
        assertTrue(back(home, R.id.tv_activity_detainment_cancel));
        assertFalse(home.isFinishing());
        assertTrue(back(home, R.id.tv_activity_detainment_certain));
        assertTrue(home.isFinishing());
    }

    @Test
    public void j13FirstResumeClearsCacheAndPicturesInTheForeground() throws Exception {
        // The files are created before launch, including a nested gif directory, so the service's
        // clearing must cover subdirectories too.
        File cache = new File(FileUtils.getFilePath(app, "cache"));
        File pictures = new File(FileUtils.getFilePath(app, "Pictures"));
        assertTrue(new File(cache, "crop.png").createNewFile());
        assertTrue(new File(cache, "gif").mkdir() && new File(cache, "gif/0.png").createNewFile());
        assertTrue(new File(pictures, "share.jpg").createNewFile());

        home();
        // Launching Home must start ClearCacheService; the service is then built with that same
        // intent and given a start command.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ClearCacheService.class.getName(), start.getComponent().getClassName());
        ClearCacheService service = Robolectric.buildService(ClearCacheService.class, start).create()
                .startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Polls until the service stops itself, which marks its clearing as done.
        await(() -> shadowOf(service).isStoppedBySelf() ? true : null);
        assertEquals(0, cache.list().length);
        assertEquals(0, pictures.list().length);
    }

    /** The app launched with consent given earlier: SplashActivity fetches the config, then opens Home. */
    private HomeActivity home() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls until SplashActivity has fetched its config and started the next screen, which
        // must be Home.
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /**
     * Consumes the next started intent, checks its target class, and builds that activity with the
     * same intent so its extras arrive.
     */
    private <A extends Activity> A open(Class<A> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Back on Home, then the given button of the leaving screen; its result goes back to Home. */
    private boolean back(HomeActivity home, int button) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back must start DetainmentActivityActivity for a result. Its result code and data are
        // handed back to Home, then idling lets Home act on them.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DetainmentActivityActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity leave = Robolectric.buildActivity(DetainmentActivityActivity.class, asked.intent).setup().get();
        leave.findViewById(button).performClick();
        shadowOf(home).receiveResult(asked.intent, shadowOf(leave).getResultCode(), shadowOf(leave).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return leave.isFinishing();
    }

    private void update(String json) throws Exception {
        Files.write(data.resolve("update.json"), json.getBytes());
    }

    /** A saved picture as the save screens leave it: the file in the gallery and its record. */
    private String record(String type, long timestamp) throws Exception {
        // Writes a one-byte file in external DCIM and inserts its path through MediaStore. With
        // Gallery registered, the returned URI ends in the row index, and that URI is saved as the
        // record's path.
        File file = new File(app.getExternalFilesDir("DCIM"), timestamp + ".png");
        Files.write(file.toPath(), new byte[]{1});
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        String uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).toString();
        ImageRecordBean bean = new ImageRecordBean();
        bean.setTimestamp(timestamp);
        bean.setType(type);
        bean.setPath(uri);
        assertTrue(bean.save());
        return uri;
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out at 480 by 800 makes the list bind view holders; without a
        // layout pass findViewHolderForAdapterPosition has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private DialogFragment dialog(FragmentActivity activity, String tag) throws Exception {
        // await returns the fragment once its tag is registered, and idling afterwards lets the
        // dialog create its view.
        DialogFragment dialog = await(() -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag));
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void toast(String text) throws Exception {
        // Returns the text only when the latest toast matches, so await keeps polling until then
        // or times out.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Idles the main thread until what gives a value (network calls and downloads run on their own threads). */
    private static <T> T await(Callable<T> what) throws Exception {
        // Gives up after 20 seconds, sleeping 10 ms between polls. A null result means keep
        // waiting, so a callable cannot signal success with null.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.call();
            if (value != null) return value;
        }
        throw new AssertionError("timed out");
    }
}
