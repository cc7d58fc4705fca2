package com.melladex.textaddsticker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.ixralio.common_library.utils.SaveUtils;
import com.ixralio.identification.utils.SaveConstants;
import com.ixralio.map.base.BaseApplication;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.bean.ImageRecordBean;
import com.melladex.textaddsticker.dao.ImageRecordDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.StandInServer;

/** J4: Home's format row, a PNG picked, converted to JPG and to WEBP, record kept, result screen opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormatActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // PictureSelector ignores an open within 800 ms of the last: its guard is a static, kept between tests
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        server = StandInServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("textaddsticker.baseUrl", "http://127.0.0.1:" + server.port() + "/almanac/");
        SaveUtils.putBoolean(SaveConstants.INSTANCE.getREAD_PROTOCOL(), true);
        BaseApplication.app.init();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("textaddsticker.baseUrl");
    }

    @Test
    public void pickedPngIsSavedAsJpgAndAsWebp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri png = picture(Color.RED, 40, 30);
        convert(home, png, R.id.rb_activity_fromat_jpg, "image/jpeg", new byte[]{(byte) 0xFF, (byte) 0xD8});
        convert(home, png, R.id.rb_activity_fromat_webp, "image/webp", "RIFF".getBytes());
    }

    private void convert(HomeActivity home, Uri png, int format, String mime, byte[] magic) throws Exception {
        home.findViewById(R.id.rl_home_format).performClick();
        pick(1, media(png, 40, 30));
        FormatActivity screen = (FormatActivity) open(awaitStarted(), FormatActivity.class);
        assertEquals("png", ((TextView) screen.findViewById(R.id.tv_activity_format_original)).getText().toString());
        screen.findViewById(format).performClick();
        screen.findViewById(R.id.tv_activity_format_transform).performClick();

        Intent shown = awaitStarted();
        assertEquals(CommonImageActivity.class.getName(), shown.getComponent().getClassName());
        Uri saved = Uri.parse(shown.getStringExtra("path"));
        byte[] bytes;
        try (InputStream in = app.getContentResolver().openInputStream(saved)) {
            bytes = in.readAllBytes();
        }
        for (int i = 0; i < magic.length; i++) assertEquals(magic[i], bytes[i]);
        Bitmap copy = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(40, copy.getWidth());
        assertTrue(Integer.toHexString(copy.getPixel(20, 15)), Color.red(copy.getPixel(20, 15)) > 240);
        try (Cursor row = app.getContentResolver().query(saved, new String[]{MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(mime, row.getString(0));
        }
        ImageRecordBean record = ImageRecordDao.INSTANCE.getAllRecord().get(0);
        assertEquals("格式转换", record.getType());
        assertEquals(saved.toString(), record.getPath());
        CommonImageActivity result = (CommonImageActivity) open(shown, CommonImageActivity.class);
        SubsamplingScaleImageView large = result.findViewById(R.id.large_activity_common_image);
        for (long end = System.currentTimeMillis() + 10_000; large.getSWidth() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) idle();
        assertEquals(40, large.getSWidth());
    }

    /** A solid PNG put in the gallery, as the camera or another app would. */
    private Uri picture(int color, int width, int height) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    private static LocalMedia media(Uri uri, int width, int height) {
        LocalMedia media = new LocalMedia();
        media.setPath(uri.toString());
        media.setWidth(width);
        media.setHeight(height);
        media.setMimeType("image/png");
        return media;
    }

    /** The gallery Home opened hands back the user's picks, as PictureSelector does through its listener. */
    private void pick(int max, LocalMedia... picks) throws InterruptedException {
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", awaitStarted().getComponent().getClassName());
        assertEquals(max, PictureSelectionConfig.getInstance().maxSelectNum);
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(picks)));
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
    }

    private Intent awaitStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        throw new AssertionError("no screen opened");
    }

    private Activity open(Intent intent, Class<? extends Activity> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
