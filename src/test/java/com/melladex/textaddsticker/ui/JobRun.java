package com.melladex.textaddsticker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixralio.common_library.utils.SaveUtils;
import com.ixralio.identification.utils.SaveConstants;
import com.ixralio.map.base.BaseApplication;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * A screen job's run: the app against the stand-in server, its consent given earlier, PictureSelector's guard
 * reset; and the user's side that the job tests share (waits, the screens a tap starts, gallery pictures).
 */
public class JobRun extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() throws Exception {
        resetPicker();
        server = StandInServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("textaddsticker.baseUrl", "http://127.0.0.1:" + server.port() + "/almanac/");
        SaveUtils.putBoolean(SaveConstants.INSTANCE.getREAD_PROTOCOL(), true);
        BaseApplication.app.init();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("textaddsticker.baseUrl");
    }

    /** PictureSelector ignores an open within 800 ms of the last: its guard is a static on the wall clock. */
    public static void resetPicker() {
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    public static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The next screen the app starts, once it has. */
    public static Intent awaitStarted() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static <T extends Activity> T open(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A list's row, once it is laid out. */
    public static View item(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        await(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A PNG in the device's gallery, as a camera or another app would have put it there. */
    public static Uri gallery(Bitmap picture) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked" + System.nanoTime() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.WIDTH, picture.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, picture.getHeight());
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return uri;
    }

    /** The gallery makes a row for the next picture saved through this context, but can't store it, as on a full disk. */
    public static void refuseNextWrite(Context context) {
        int next = 1;
        try (Cursor rows = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            while (rows.moveToNext()) next = Math.max(next, rows.getInt(0) + 1);
        }
        shadowOf(context.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + next),
                new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        throw new IOException("No space left on device");
                    }
                });
    }

    /** A picture put in the gallery, and the LocalMedia the picker makes of it. */
    public static LocalMedia media(Bitmap picture) {
        LocalMedia media = new LocalMedia();
        media.setPath(gallery(picture).toString());
        media.setWidth(picture.getWidth());
        media.setHeight(picture.getHeight());
        media.setMimeType("image/png");
        return media;
    }

    /** The picker the app opened hands back the user's picks, as PictureSelector does through its listener. */
    public static void pick(int max, LocalMedia... picks) {
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", awaitStarted().getComponent().getClassName());
        assertEquals(max, PictureSelectionConfig.getInstance().maxSelectNum);
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(picks)));
        resetPicker();
    }

    public static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static void assertNear(int expected, int actual) {
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(expected) + " " + Integer.toHexString(actual), d < 40);
    }
}
