package com.melladex.textaddsticker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixralio.common_library.utils.SaveUtils;
import com.ixralio.identification.utils.SaveConstants;
import com.ixralio.map.base.BaseApplication;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/** J5: Home's stitch rows, three pictures joined top to bottom and side by side through Puzzle, SaveParams and Loading. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleActivityTest {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        // PictureSelector ignores an open within 800 ms of the last: its guard is a static, kept between tests
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        server = StandInServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("textaddsticker.baseUrl", "http://127.0.0.1:" + server.port() + "/almanac/");
        SaveUtils.putBoolean(SaveConstants.INSTANCE.getREAD_PROTOCOL(), true);
        BaseApplication.app.init();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("textaddsticker.baseUrl");
    }

    @Test
    public void threePicturesMakeOneJpegVerticallyAndHorizontally() throws Exception {
        // widths scale to the first picture's 64: heights 32 + 32 + 48
        Bitmap tall = stitch(R.id.rl_home_puzzle_vertical, new int[][]{{64, 32}, {128, 64}, {64, 48}}, "64*112", "长图拼接");
        assertEquals(64, tall.getWidth());
        assertEquals(112, tall.getHeight());
        for (int i = 0; i < 3; i++) assertNear(COLORS[i], tall.getPixel(32, new int[]{16, 48, 88}[i]));
        // heights scale to the first picture's 64: widths 32 + 32 + 48, stored turned a quarter (its EXIF turns it back)
        Bitmap wide = stitch(R.id.rl_home_puzzle_horizontal, new int[][]{{32, 64}, {64, 128}, {48, 64}}, "112*64", "横图拼接");
        assertEquals(64, wide.getWidth());
        assertEquals(112, wide.getHeight());
    }

    @Test
    public void noPictureOpensNothingAndAnOversizedOneEndsThePuzzle() throws Exception {
        home.findViewById(R.id.rl_home_puzzle_vertical).performClick();
        pick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        home.findViewById(R.id.rl_home_puzzle_vertical).performClick();
        pick(media(0, 64, 32), media(1, 6001, 8));
        PuzzleActivity puzzle = (PuzzleActivity) open(awaitStarted(), PuzzleActivity.class);
        View params = puzzle.findViewById(R.id.root_save_params);
        await(() -> params.getVisibility() == View.INVISIBLE);
        View action = puzzle.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("知道了", ((TextView) action).getText().toString());
        action.performClick();
        assertTrue(puzzle.isFinishing());
    }

    private Bitmap stitch(int row, int[][] sizes, String size, String type) throws Exception {
        home.findViewById(row).performClick();
        LocalMedia[] picks = new LocalMedia[sizes.length];
        for (int i = 0; i < sizes.length; i++) picks[i] = media(i, sizes[i][0], sizes[i][1]);
        pick(picks);
        PuzzleActivity puzzle = (PuzzleActivity) open(awaitStarted(), PuzzleActivity.class);
        RecyclerView list = puzzle.findViewById(R.id.recycler_puzzle);
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        puzzle.findViewById(R.id.tv_puzzle_save).performClick();

        Intent paramsIntent = awaitStarted();
        SaveParamsActivity params = (SaveParamsActivity) open(paramsIntent, SaveParamsActivity.class);
        assertEquals("输出尺寸为:" + size, ((TextView) params.findViewById(R.id.tv_save_params_des)).getText().toString());
        params.findViewById(R.id.tv_save_params_confirm).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(params).getNextStartedActivityForResult();
        LoadingActivity loading = (LoadingActivity) open(forResult.intent, LoadingActivity.class);
        View go = loading.findViewById(R.id.tv_activity_loading_go);
        await(() -> go.getVisibility() == View.VISIBLE);
        assertEquals("保存成功", ((TextView) go).getText().toString());
        go.performClick();
        assertTrue(loading.isFinishing());
        shadowOf(params).receiveResult(forResult.intent, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());

        Intent shown = awaitStarted();
        assertEquals(CommonImageActivity.class.getName(), shown.getComponent().getClassName());
        String path = shown.getStringExtra("path");
        await(() -> !ImageRecordDao.INSTANCE.getAllRecord().isEmpty() && path.equals(ImageRecordDao.INSTANCE.getAllRecord().get(0).getPath()));
        ImageRecordBean record = ImageRecordDao.INSTANCE.getAllRecord().get(0);
        assertEquals(type, record.getType());
        open(shown, CommonImageActivity.class);
        byte[] jpeg;
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(path))) {
            jpeg = in.readAllBytes();
        }
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** A solid PNG put in the gallery, and the LocalMedia the picker makes of it. */
    private LocalMedia media(int i, int width, int height) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked" + i + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(COLORS[i]);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(uri.toString());
        media.setWidth(width);
        media.setHeight(height);
        media.setMimeType("image/png");
        return media;
    }

    /** The gallery Home opened hands back the user's picks, as PictureSelector does through its listener. */
    private void pick(LocalMedia... picks) throws InterruptedException {
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", awaitStarted().getComponent().getClassName());
        assertEquals(10, PictureSelectionConfig.getInstance().maxSelectNum);
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (LocalMedia m : picks) result.add(m);
        PictureSelectionConfig.listener.onResult(result);
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    private Activity open(Intent intent, Class<? extends Activity> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNear(int expected, int actual) {
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual), d < 30);
    }
}
