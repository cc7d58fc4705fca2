/*
 * Starts the app from SplashActivity against a StandInServer serving files under DATA, whose base
 * URL reaches the app through a system property set before each test. The open helpers build
 * activities through Robolectric and record in seen the simple name of every opened activity and
 * of every dialog fragment started with its dialog showing. The polling helpers idle the main
 * looper every 20 ms for up to 10 s, which lets replies from the server's threads take effect. The
 * last test registers Gallery under the MediaStore authority and compares seen with the file names
 * of two source folders.
 */
package com.melladex.textaddsticker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralio.common_library.utils.BitmapUtils;
import com.ixralio.common_library.utils.PackageUtils;
import com.ixralio.common_library.utils.SaveUtils;
import com.ixralio.identification.utils.SaveConstants;
import com.ixralio.map.base.BaseApplication;
import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.textaddsticker.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * J0, the start from the launcher against the stand-in server: the consent dialog and its links, the two configs,
 * the retry dialogs, then HomeActivity. Last, every activity and dialog opened the way the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A relative path, resolved against the test's working directory; read also uses it.
     */
    static final Path DATA = Paths.get("stubs/server/data");
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by open as activities and dialogs appear, then compared in everyScreenAndDialogOpens
     * with the source file names.
     */
    final Set<String> seen = new HashSet<>();
    /**
     * Not final because serverFailureThenRetry stops the server and starts a new one.
     */
    StandInServer server;

    /**
     * Port 0 is passed and the actual port is read back through port(); the property has to be set
     * before any activity starts so the app picks up this address.
     */
    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, DATA);
        System.setProperty("textaddsticker.baseUrl", "http://127.0.0.1:" + server.port() + "/almanac/");
    }

    /**
     * Clearing the property keeps a later test from reaching a server that has already stopped.
     */
    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("textaddsticker.baseUrl");
    }

    /** Starts the activity the intent names, as the system would, and notes it and each dialog it shows. */
    <T extends FragmentActivity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentLifecycleCallbacks() {
            @Override public void onFragmentStarted(FragmentManager fm, Fragment f) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog().isShowing()) seen.add(f.getClass().getSimpleName());
            }
        }, false);
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        seen.add(type.getSimpleName());
        return activity;
    }

    /**
     * Resolves the class from the intent's component name; asSubclass throws ClassCastException if
     * it is not a FragmentActivity.
     */
    FragmentActivity open(Intent intent) throws ClassNotFoundException {
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class), intent);
    }

    /**
     * The condition is checked before each idle, so an already true condition returns at once;
     * otherwise the loop idles and sleeps 20 ms per round, failing after 10 s.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("not done within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Idling after the action runs whatever the click posted, such as a started activity or a
     * shown dialog, before the next check.
     */
    static void act(Runnable action) {
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view as the user would. */
    static void tap(View view) {
        act(view::performClick);
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /**
     * findViewHolderForAdapterPosition returns null for an item that is not laid out, so only
     * visible positions can be tapped.
     */
    static void tapItem(Activity activity, int list, int position) {
        tap(((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Looks up a dialog fragment by its tag and returns a view inside it; requireView throws if
     * the fragment has no view yet.
     */
    static View inDialog(FragmentActivity activity, String tag, int id) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView().findViewById(id);
    }

    /** The next activity the app starts, waiting while the server answers. */
    Intent next() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
        }
        throw new AssertionError("no activity started within 10 s");
    }

    /**
     * Only the most recently shown alert dialog is examined, and its title must match exactly.
     */
    static AlertDialog awaitAlert(String title) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString())) return dialog;
        }
        throw new AssertionError("no dialog " + title);
    }

    /**
     * Returns null when the splash shows no guide, as on a run after consent.
     */
    static DialogFragment guide(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("guide");
    }

    /**
     * isShown requires the view and every ancestor to be visible, so all seven rows must actually
     * be on screen.
     */
    void assertHomeOpens(Intent intent) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = open(HomeActivity.class, intent);
        for (int id : new int[]{R.id.rl_activity_home_image, R.id.rl_activity_home_text, R.id.rl_home_gif,
                R.id.rl_home_puzzle_vertical, R.id.rl_home_puzzle_horizontal, R.id.rl_home_card, R.id.rl_home_format}) {
            assertTrue(home.findViewById(id).isShown());
        }
    }

    /**
     * Sets the read-protocol flag and runs the application's init, so a splash start in that test
     * goes straight to the configs without the guide.
     */
    static void consented() {
        SaveUtils.putBoolean(SaveConstants.INSTANCE.getREAD_PROTOCOL(), true);
        BaseApplication.app.init();
    }

    /**
     * The two spans appear in text order, user agreement then privacy, and each starts
     * ProtocolActivity with type 0 or 1. Type 0 loads inline HTML that must name the app instead
     * of the literal 本应用; type 1 loads a URL ending in the app's channel.
     */
    @Test
    public void firstRunGuideLinksAndQuit() throws Exception {
        SplashActivity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class));
        DialogFragment guide = guide(splash);
        assertTrue(guide.getDialog().isShowing());
        TextView content = guide.requireView().findViewById(R.id.tv_dialog_guide_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String appName = PackageUtils.getAppName(app);
        assertTrue(text.toString().contains(appName));

        String[] titles = {"《用户协议》", "《隐私协议》"};
        for (int type = 0; type < 2; type++) {
            ClickableSpan link = links[type];
            assertEquals(titles[type], text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            link.onClick(content);
            Intent intent = next();
            assertEquals(type, intent.getIntExtra("type", -1));
            WebView web = open(ProtocolActivity.class, intent).findViewById(R.id.web_activity_protocol);
            if (type == 0) {
                String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
                assertTrue(page.contains(appName));
                assertFalse(page.contains("本应用"));
            } else {
                assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("channel=" + PackageUtils.getChannel(app)));
            }
        }

        // Quitting must finish the splash and leave the consent flag unset.
        tap(guide.requireView().findViewById(R.id.tv_dialog_guide_quit));
        assertTrue(splash.isFinishing());
        assertFalse(SaveUtils.getBoolean(SaveConstants.INSTANCE.getREAD_PROTOCOL(), false));
    }

    @Test
    public void agreeSavesConfigsAndOpensHomeThenSecondRunSkipsTheGuide() throws Exception {
        SplashActivity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class));
        tap(guide(splash).requireView().findViewById(R.id.tv_dialog_guide_submit));
        assertHomeOpens(next());
        assertTrue(splash.isFinishing());

        SaveConstants keys = SaveConstants.INSTANCE;
        // Each saved setting is checked against the file the server served it from.
        JSONObject common = new JSONObject(read("config/common_config.json"));
        assertTrue(SaveUtils.getBoolean(keys.getREAD_PROTOCOL(), false));
        assertEquals(common.getString("shareAddress"), SaveUtils.getString(keys.getSHARE_ADDRESS(), null));
        // Both sides are parsed into JSONObject before comparison, so spacing differences in the
        // stored string do not matter.
        assertEquals(common.getJSONObject("userGroupInfo").toString(),
                new JSONObject(SaveUtils.getString(keys.getUSER_GROUP_INFO(), "{}")).toString());
        assertEquals(read("config/audit_info.json").trim(), SaveUtils.getString(keys.getIMAGE_AUDIT_INFO(), null));

        // The flag saved by the first run is still set, so the second splash shows no guide and
        // opens Home directly.
        SplashActivity again = open(SplashActivity.class, new Intent(app, SplashActivity.class));
        assertNull(guide(again));
        assertHomeOpens(next());
    }

    @Test
    public void noNetworkThenRetry() throws Exception {
        consented();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // An active but disconnected Wi-Fi network; the splash must stop at the alert and start
        // nothing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        open(SplashActivity.class, new Intent(app, SplashActivity.class));
        AlertDialog dialog = awaitAlert("网络异常");
        assertNull(shadowOf(app).getNextStartedActivity());

        // The network is restored before the positive button is tapped, so the retry succeeds.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHomeOpens(next());
    }

    @Test
    public void serverFailureThenRetry() throws Exception {
        consented();
        // The port is kept so the server can be restarted where the base URL property already
        // points.
        int port = server.port();
        server.stop();
        open(SplashActivity.class, new Intent(app, SplashActivity.class));
        AlertDialog dialog = awaitAlert("数据异常");
        assertNull(shadowOf(app).getNextStartedActivity());

        server = StandInServer.start(port, DATA);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHomeOpens(next());
    }

    /** The gallery (MediaStore) as the app's saves use it: rows inserted by name under DCIM, read back by id. */
    public static class Gallery extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        /**
         * Only a numeric last path segment selects a row, so a collection URI such as the images
         * table yields null; a numeric id past the end of rows throws IndexOutOfBoundsException.
         */
        ContentValues row(Uri uri) {
            String id = uri.getLastPathSegment();
            return id != null && id.matches("\\d+") ? rows.get(Integer.parseInt(id)) : null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { row(uri).putAll(v); return 1; }

        /**
         * The row records where the file will live, RELATIVE_PATH under the public external
         * storage plus DISPLAY_NAME, but no file is written here; the bytes arrive later through
         * openFile. For example, the first insert returns the given URI with /0 appended.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            File dir = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            ContentValues row = new ContentValues(values);
            row.put(MediaStore.MediaColumns._ID, rows.size());
            row.put(MediaStore.MediaColumns.DATA, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            row.putNull(MediaStore.MediaColumns.ORIENTATION);
            rows.add(row);
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        /**
         * Width and height are read from the file's header at each query, so they reflect whatever
         * has been written by then. A null projection returns every column the row holds, and
         * selection and sort arguments are ignored.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            ContentValues row = row(uri);
            if (row == null) return null;
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(row.getAsString(MediaStore.MediaColumns.DATA), size);
            row.put(MediaStore.MediaColumns.WIDTH, size.outWidth);
            row.put(MediaStore.MediaColumns.HEIGHT, size.outHeight);
            String[] columns = projection != null ? projection : row.keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
            return cursor;
        }

        /**
         * parseMode converts the mode string, such as "r" or "w", into ParcelFileDescriptor mode
         * flags.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(row(uri).getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * Every activity of ui/activities and every dialog of dialog/ opens from the intent or call its code uses (taps
     * on its callers' views where they are on screen), with a picture written to the gallery as the app saves.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyScreenAndDialogOpens() throws Exception {
        // Permissions and the Gallery provider are set up before the picture is saved, because
        // BitmapUtils writes it through MediaStore.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The returned string is used as the picture's path both in LocalMedia and in the
        // CommonImageActivity intents below.
        String picture = BitmapUtils.saveBitmapToAlbum(app, "start.png", "image/png", bitmap);
        LocalMedia media = new LocalMedia();
        media.setPath(picture);
        media.setMimeType("image/png");
        media.setWidth(60);
        media.setHeight(40);

        SplashActivity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class));
        tap(guide(splash).requireView().findViewById(R.id.tv_dialog_guide_submit));
        FragmentActivity home = open(next());
        // Home adds its update dialog only after the server answers, so the wait ensures it is
        // recorded in seen before the rows are tapped.
        await(() -> home.getSupportFragmentManager().findFragmentByTag("update") != null);
        tap(home, R.id.rl_home_card);
        tap(inDialog(home, "card_paper", R.id.tv_dialog_card_pager_confirm));
        open(next());
        // Each row opens one screen; TransformActivity's first six toolbar items and GifActivity's
        // first four items are tapped so the dialogs they open are recorded.
        for (int row : new int[]{R.id.img_activity_home_banner, R.id.rl_activity_home_text, R.id.rl_home_gif, R.id.rl_activity_home_mine}) {
            tap(home, row);
            FragmentActivity screen = open(next());
            for (int i = 0; screen instanceof TransformActivity && i < 6; i++) tapItem(screen, R.id.recycler_activity_transform_toolbar, i);
            for (int i = 0; screen instanceof GifActivity && i < 4; i++) tapItem(screen, R.id.recycler_activity_gif, i);
            if (screen instanceof MineActivity) {
                for (int mineRow : new int[]{R.id.rl_activity_mine_about, R.id.rl_activity_mine_feedback, R.id.rl_activity_mine_record, R.id.rl_activity_mine_privacy}) {
                    tap(screen, mineRow);
                    open(next());
                }
                // The cache row is tapped, but no started activity is awaited after it.
                tap(screen, R.id.rl_activity_mine_cache);
            }
        }
        // Pressing back on Home starts an activity, which is opened so it is recorded.
        home.onBackPressed();
        open(next());

        EditActivity.Companion.startActivity(home, media);
        EditActivity edit = (EditActivity) open(next());
        // The edit screen loads its bitmap asynchronously, and the return and save taps come only
        // after it is loaded.
        await(() -> edit.getBitmap() != null);
        tap(edit, R.id.img_activity_edit_return);
        tap(edit, R.id.img_activity_edit_save);
        open(next());
        FormatActivity.Companion.startActivity(home, media);
        open(next());
        // Two copies of the same picture are passed, which is enough for the puzzle adapter to
        // load.
        PuzzleActivity.Companion.startActivity(home, new ArrayList<>(Arrays.asList(media, media)), 0);
        FragmentActivity puzzle = open(next());
        await(() -> ((RecyclerView) puzzle.findViewById(R.id.recycler_puzzle)).getAdapter() != null);
        tap(puzzle, R.id.tv_puzzle_save);
        FragmentActivity saveParams = open(next());
        tap(saveParams, R.id.tv_save_params_confirm);
        FragmentActivity loading = open(next());
        // Waits until the loading screen shows its button, meaning the save has finished either
        // way.
        await(() -> loading.findViewById(R.id.tv_activity_loading_go).getVisibility() == View.VISIBLE);

        for (int back = 0; back < 2; back++) {
            FragmentActivity result = open(new Intent(app, CommonImageActivity.class).putExtra("path", picture));
            tap(result, R.id.img_common_image_menu);
            tap(inDialog(result, "toolbar", R.id.tv_dialog_toolbar_info));
            // The name shown is the display name given to saveBitmapToAlbum, so the info screen
            // must be reading the Gallery row.
            assertEquals("start.png", ((TextView) open(next()).findViewById(R.id.tv_activity_info_name)).getText().toString());
            act(result::onBackPressed);
        }
        // These screens are not reached by taps in this test, so each is opened directly from a
        // plain intent.
        for (Class<? extends FragmentActivity> plain : Arrays.asList(TextGifActivity.class, FilterListActivity.class,
                StickerDownloadActivity.class, TypefaceWebActivity.class)) {
            open(plain, new Intent(app, plain));
        }

        Set<String> all = new TreeSet<>();
        for (String dir : new String[]{"ui/activities", "dialog"}) {
            for (File f : new File("src/main/java/com/melladex/textaddsticker/" + dir).listFiles()) {
                // The regex cuts each file name at its first dot, leaving only the class name.
                String name = f.getName().replaceAll("\\..*", "");
                // Every file in ui/activities counts, but in dialog only names ending in Dialog,
                // except GifPagerDialog.
                if (dir.startsWith("ui") || name.endsWith("Dialog") && !name.equals("GifPagerDialog")) all.add(name);
            }
        }
        // The sets must match exactly: a screen that was never opened, or an opened one with no
        // matching file, fails the test.
        assertEquals(all, new TreeSet<>(seen));
    }

    /**
     * Reads a file under DATA as UTF-8, the same content the server serves.
     */
    static String read(String file) throws Exception {
        return new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8);
    }
}
