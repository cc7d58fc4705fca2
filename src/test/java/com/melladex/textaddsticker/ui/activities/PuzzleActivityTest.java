/*
 * Drives Home's two stitch rows end to end under Robolectric with native graphics. Each test taps
 * a row on the HomeActivity built in start and hands pictures in through JobRun's pick. It then
 * opens by hand each activity the app starts next: PuzzleActivity, SaveParamsActivity,
 * LoadingActivity and, after a successful save, CommonImageActivity. The stitch helper carries one
 * save through that chain and returns the decoded JPEG, or null when the gallery write is refused.
 * Each picture is filled solid with the COLORS entry at its position, so a pixel's colour tells
 * which input it came from.
 */
package com.melladex.textaddsticker.ui.activities;

import static com.melladex.textaddsticker.ui.JobRun.assertNear;
import static com.melladex.textaddsticker.ui.JobRun.await;
import static com.melladex.textaddsticker.ui.JobRun.awaitStarted;
import static com.melladex.textaddsticker.ui.JobRun.idle;
import static com.melladex.textaddsticker.ui.JobRun.media;
import static com.melladex.textaddsticker.ui.JobRun.open;
import static com.melladex.textaddsticker.ui.JobRun.pick;
import static com.melladex.textaddsticker.ui.JobRun.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.ui.JobRun;
import com.melladex.textaddsticker.bean.ImageRecordBean;
import com.melladex.textaddsticker.dao.ImageRecordDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;

/** J5: Home's stitch rows, three pictures joined top to bottom and side by side through Puzzle, SaveParams and Loading. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleActivityTest {
    /**
     * Picture i is filled with COLORS[i], so stitch can take at most three sizes.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final JobRun run = new JobRun();
    private HomeActivity home;

    /**
     * Each test starts from a fully set-up HomeActivity, with camera and write-storage permissions
     * granted before any row is tapped.
     */
    @Before
    public void start() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Vertical case: 128x64 scaled to width 64 gives 64x32, so the heights are 32+32+48=112. The
     * sampled rows 16, 48 and 88 are the middles of the bands 0–32, 32–64 and 64–112, taken at
     * x=32, the middle of the width.
     */
    @Test
    public void threePicturesMakeOneJpegVerticallyAndHorizontally() throws Exception {
        // widths scale to the first picture's 64: heights 32 + 32 + 48
        Bitmap tall = stitch(R.id.rl_home_puzzle_vertical, new int[][]{{64, 32}, {128, 64}, {64, 48}}, "64*112", "长图拼接");
        assertEquals(64, tall.getWidth());
        assertEquals(112, tall.getHeight());
        for (int i = 0; i < 3; i++) assertNear(COLORS[i], tall.getPixel(32, new int[]{16, 48, 88}[i]));
        // heights scale to the first picture's 64: widths 32 + 32 + 48, stored turned a quarter (its EXIF turns it back)
        Bitmap wide = stitch(R.id.rl_home_puzzle_horizontal, new int[][]{{32, 64}, {64, 128}, {48, 64}}, "112*64", "横图拼接");
        // BitmapFactory ignores EXIF orientation, so the decoded bitmap keeps the stored 64x112
        // shape rather than the 112*64 reported on the save screen.
        assertEquals(64, wide.getWidth());
        assertEquals(112, wide.getHeight());
    }

    /**
     * A null type makes stitch refuse the gallery write. The stitched file must still exist, and
     * exactly one .jpg is expected, so nothing else in this test may leave one there.
     */
    @Test
    public void aSaveTheGalleryCannotStoreIsShownFailedAndItsButtonCloses() throws Exception {
        assertNull(stitch(R.id.rl_home_puzzle_vertical, new int[][]{{64, 32}, {128, 64}, {64, 48}}, "64*112", null));
        // the stitched JPEG stays in the app's folder
        assertEquals(1, app.getExternalFilesDir("").list((dir, name) -> name.endsWith(".jpg")).length);
    }

    /**
     * First, a pick with no media must start no activity. Then one 64x32 picture beside one 6001
     * pixels wide must open the puzzle, hide the save parameters and show a snackbar whose action
     * finishes the activity.
     */
    @Test
    public void noPictureOpensNothingAndAnOversizedOneEndsThePuzzle() throws Exception {
        home.findViewById(R.id.rl_home_puzzle_vertical).performClick();
        pick(10);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        home.findViewById(R.id.rl_home_puzzle_vertical).performClick();
        pick(10, media(picture(64, 32, COLORS[0])), media(picture(6001, 8, COLORS[1])));
        PuzzleActivity puzzle = (PuzzleActivity) open(awaitStarted(), PuzzleActivity.class);
        View params = puzzle.findViewById(R.id.root_save_params);
        await(() -> params.getVisibility() == View.INVISIBLE);
        View action = puzzle.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("知道了", ((TextView) action).getText().toString());
        action.performClick();
        assertTrue(puzzle.isFinishing());
    }

    /** The saved picture, recorded as type; a null type: the gallery can't store it, and no picture. */
    private Bitmap stitch(int row, int[][] sizes, String size, String type) throws Exception {
        home.findViewById(row).performClick();
        LocalMedia[] picks = new LocalMedia[sizes.length];
        for (int i = 0; i < sizes.length; i++) picks[i] = media(picture(sizes[i][0], sizes[i][1], COLORS[i]));
        pick(10, picks);
        // Started activities are not launched by Robolectric, so each intent the app starts is
        // opened here by hand.
        PuzzleActivity puzzle = (PuzzleActivity) open(awaitStarted(), PuzzleActivity.class);
        RecyclerView list = puzzle.findViewById(R.id.recycler_puzzle);
        // The adapter is set asynchronously, so the wait comes before the item count is read.
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        puzzle.findViewById(R.id.tv_puzzle_save).performClick();

        Intent paramsIntent = awaitStarted();
        SaveParamsActivity params = (SaveParamsActivity) open(paramsIntent, SaveParamsActivity.class);
        // The size string is width*height after scaling, for example 64*112 for the vertical case.
        assertEquals("输出尺寸为:" + size, ((TextView) params.findViewById(R.id.tv_save_params_des)).getText().toString());
        // The refusal has to be in place before confirm is tapped, because the tap starts the
        // save.
        if (type == null) JobRun.refuseNextWrite(params);
        params.findViewById(R.id.tv_save_params_confirm).performClick();
        // SaveParams starts Loading for a result; the result is fed back by hand further down.
        ShadowActivity.IntentForResult forResult = shadowOf(params).getNextStartedActivityForResult();
        LoadingActivity loading = (LoadingActivity) open(forResult.intent, LoadingActivity.class);
        View go = loading.findViewById(R.id.tv_activity_loading_go);
        await(() -> go.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, loading.findViewById(R.id.img_activity_loading_progress).getVisibility());
        // The label text distinguishes a refused write from a successful one.
        assertEquals(type == null ? "保存失败" : "保存成功", ((TextView) go).getText().toString());
        go.performClick();
        assertTrue(loading.isFinishing());
        // On refusal no result reaches SaveParams, so nothing further is started and there is
        // nothing to decode.
        if (type == null) return null;
        // Hands Loading's result code and intent back to SaveParams, as the system would on
        // return; this is what makes SaveParams start CommonImageActivity.
        shadowOf(params).receiveResult(forResult.intent, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());

        Intent shown = awaitStarted();
        assertEquals(CommonImageActivity.class.getName(), shown.getComponent().getClassName());
        String path = shown.getStringExtra("path");
        // The record is written asynchronously; the wait ends once index 0 of the record list
        // holds this save's path, so earlier saves in the same test do not match.
        await(() -> !ImageRecordDao.INSTANCE.getAllRecord().isEmpty() && path.equals(ImageRecordDao.INSTANCE.getAllRecord().get(0).getPath()));
        ImageRecordBean record = ImageRecordDao.INSTANCE.getAllRecord().get(0);
        assertEquals(type, record.getType());
        open(shown, CommonImageActivity.class);
        byte[] jpeg;
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(path))) {
            jpeg = in.readAllBytes();
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

}
