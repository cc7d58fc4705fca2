/*
 * Drives the puzzle save from picked pictures to a stored JPEG. PuzzleBeanProxy turns LocalMedia
 * into PuzzleBeans, a Vertical or Horizontal PuzzleDelegate sizes and stitches them, and
 * LoadingPresenter runs the delegate and reports a content uri or a failure. Each test writes
 * solid-colour pictures, then checks the output's size and the colour of each band. The proxy and
 * presenter answer through callbacks, so each step waits in awaitMain.
 */
package com.melladex.textaddsticker.puzzle.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.ixralio.common_library.utils.BitmapUtils;
import com.ixralio.map.base.BaseApplication;
import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.textaddsticker.bean.PuzzleBean;
import com.melladex.textaddsticker.puzzle.LoadingContract;
import com.melladex.textaddsticker.puzzle.LoadingPresenter;
import com.melladex.textaddsticker.ui.JobRun;
import com.melladex.textaddsticker.ui.activities.StartTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The puzzle save as the app joins it: PuzzleActivity's proxy, SaveParamsActivity's delegate, LoadingActivity's presenter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleDelegateTest {
    /**
     * beans() fills picture i with COLORS[i], so a call takes at most three sizes, and each
     * stitched band can be checked against its source colour.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() {
        BaseApplication.app.init();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void verticalStitchStacksThePicturesAtTheFirstWidth() throws Exception {
        // widths scale to the first picture's 64: heights 32 + 32 + 48
        List<PuzzleBean> beans = beans(0, new int[][]{{64, 32}, {128, 64}, {64, 48}});
        PuzzleDelegate delegate = new VerticalPuzzleDelegate(context, beans, beans.get(0).getBitmapWidth());
        assertEquals(112, delegate.calculateSize());

        byte[] bytes = save(delegate);
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(64, jpeg.getWidth());
        assertEquals(112, jpeg.getHeight());
        // Bands span rows 0–32, 32–64 and 64–112; each probe sits in the middle column, inside one
        // band.
        assertNear(COLORS[0], jpeg.getPixel(32, 16));
        assertNear(COLORS[1], jpeg.getPixel(32, 48));
        assertNear(COLORS[2], jpeg.getPixel(32, 88));

        // a narrower output asked for after that save: the next one is sized anew
        delegate.setRef(32);
        // No calculateSize call comes between setRef and this save, so the save itself must
        // recompute: at width 32 every band halves, 16 + 16 + 24 = 56.
        bytes = save(delegate);
        jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(32, jpeg.getWidth());
        assertEquals(56, jpeg.getHeight());
    }

    @Test
    public void horizontalStitchSetsThePicturesSideBySideAtTheFirstHeight() throws Exception {
        List<PuzzleBean> beans = beans(1, new int[][]{{32, 64}, {64, 128}, {48, 64}});
        // The reference is the first picture's height, 64: widths 32, 64*64/128 = 32 and 48 add up
        // to 112.
        PuzzleDelegate delegate = new HorizontalPuzzleDelegate(context, beans, beans.get(0).getBitmapHeight());
        assertEquals(112, delegate.calculateSize());

        byte[] bytes = save(delegate);
        // strips are stored turned clockwise; the EXIF orientation turns the picture back for viewers
        int orientation = new ExifInterface(new ByteArrayInputStream(bytes))
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, orientation);
        // The stored JPEG is 64 wide and 112 high; turning it 270 degrees, as the EXIF tag asks,
        // gives the 112x64 picture a viewer shows.
        Bitmap stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Matrix turn = new Matrix();
        turn.postRotate(270);
        Bitmap shown = Bitmap.createBitmap(stored, 0, 0, stored.getWidth(), stored.getHeight(), turn, false);
        assertEquals(112, shown.getWidth());
        assertEquals(64, shown.getHeight());
        // Probes at x 16, 48 and 88 fall in the columns 0–32, 32–64 and 64–112 that the three
        // pictures fill, left to right.
        assertNear(COLORS[0], shown.getPixel(16, 32));
        assertNear(COLORS[1], shown.getPixel(48, 32));
        assertNear(COLORS[2], shown.getPixel(88, 32));
    }

    @Test
    public void aFailedSaveIsReportedAsFailedAndNeedsNoOneListening() throws Exception {
        // the gallery can't store the stitched picture: a failure, not a saved path
        List<PuzzleBean> beans = beans(1, new int[][]{{32, 64}});
        PuzzleDelegate delegate = new HorizontalPuzzleDelegate(context, beans, 64);
        delegate.calculateSize();
        // Registers a throwing output stream for the next gallery row id, so writing the stitched
        // JPEG fails and the presenter passes on the message path==null.
        JobRun.refuseNextWrite(context);
        assertEquals("fail:path==null", loading(delegate));

        // the picture is gone by the time of saving and no save callback is set: the failure is dropped
        assertTrue(new File(beans.get(0).getImagePath()).delete());
        new VerticalPuzzleDelegate(context, beans, 64).puzzle();
        // Waits while the main looper has nothing queued, that is until the background work posts
        // its outcome, for at most a minute; idle() then runs that task, and the test passes if it
        // throws nothing.
        for (long end = System.currentTimeMillis() + 60_000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPictureTheGalleryHasNoRowForIsTakenAsUnturned() throws Exception {
        // An ORIENTATION column with no rows, set as the result of the content resolver's queries,
        // stands for a picture the gallery has no entry for.
        RoboCursor noRow = new RoboCursor();
        noRow.setColumnNames(Collections.singletonList(MediaStore.Images.ImageColumns.ORIENTATION));
        noRow.setResults(new Object[0][]);
        shadowOf(context.getContentResolver()).setCursor(noRow);
        PuzzleBean bean = beans(0, new int[][]{{64, 32}}).get(0);
        // The bean keeps the stored 64x32 rather than 32x64, so a missing row counts as no turn.
        assertEquals(64, bean.getBitmapWidth());
        assertEquals(32, bean.getBitmapHeight());
    }

    /**
     * Oversized pictures stored turned are cut into strips as they are shown: columns left to right for the side
     * by side join, rows top to bottom for the long one. Each is blue with a red band that shows last.
     */
    @Test
    public void oversizedTurnedPicturesAreCutIntoStripsAsShown() throws Exception {
        // Registers StartTest.Gallery for MediaStore's authority, so saveBitmapToAlbum and the
        // orientation update in turned() go to that provider.
        Robolectric.setupContentProvider(StartTest.Gallery.class, MediaStore.AUTHORITY);
        // stored 6100x3200, its top rows red; a quarter turn clockwise shows them at the right
        assertStrips(turned(1, 6100, 3200, 90), 3000, 6100, 200, 6100);
        // stored 3200x6100, its left columns red; turned 270 shows them at the bottom
        assertStrips(turned(0, 3200, 6100, 270), 6100, 3000, 6100, 200);
    }

    private List<PuzzleBean> turned(int type, int width, int height, int degrees) throws Exception {
        Bitmap stored = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        stored.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Type 0 paints the left 200 columns red, any other type the top 200 rows: the band the
        // given turn moves into the last strip.
        new Canvas(stored).drawRect(0, 0, type == 0 ? 200 : width, type == 0 ? height : 200, red);
        // The picture goes into the gallery so its row can carry an orientation; LocalMedia gets
        // the stored, unturned width and height.
        String uri = BitmapUtils.saveBitmapToAlbum(context, "turned.png", "image/png", stored);
        ContentValues turn = new ContentValues();
        turn.put(MediaStore.Images.ImageColumns.ORIENTATION, String.valueOf(degrees));
        context.getContentResolver().update(Uri.parse(uri), turn, null, null);
        LocalMedia media = new LocalMedia();
        media.setPath(uri);
        media.setWidth(width);
        media.setHeight(height);
        return convert(type, new ArrayList<>(Collections.singletonList(media)));
    }

    /** Two strips of the given widths and heights, the first blue, the second red. */
    private static void assertStrips(List<PuzzleBean> strips, int... sizes) {
        assertEquals(2, strips.size());
        for (int i = 0; i < 2; i++) {
            // Each strip is a file of its own; its decoded size and the size its bean records must
            // both match.
            Bitmap strip = BitmapFactory.decodeFile(strips.get(i).getImagePath());
            assertEquals(sizes[2 * i], strip.getWidth());
            assertEquals(sizes[2 * i + 1], strip.getHeight());
            assertEquals(sizes[2 * i], strips.get(i).getBitmapWidth());
            assertEquals(sizes[2 * i + 1], strips.get(i).getBitmapHeight());
            assertNear(i == 0 ? Color.BLUE : Color.RED, strip.getPixel(strip.getWidth() / 2, strip.getHeight() / 2));
        }
    }

    /** Solid pictures picked in the gallery, turned into PuzzleBeans by PuzzleActivity's proxy. */
    private List<PuzzleBean> beans(int type, int[][] sizes) throws Exception {
        ArrayList<LocalMedia> pictures = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            File file = tmp.newFile("picture" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            media.setWidth(sizes[i][0]);
            media.setHeight(sizes[i][1]);
            pictures.add(media);
        }
        return convert(type, pictures);
    }

    private List<PuzzleBean> convert(int type, ArrayList<LocalMedia> pictures) throws Exception {
        List<List<PuzzleBean>> result = new ArrayList<>();
        PuzzleBeanProxy proxy = new PuzzleBeanProxy(context, pictures, type);
        proxy.setCallBack(new PuzzleBeanProxy.CallBack() {
            @Override
            public void success(List<PuzzleBean> puzzleBeans) {
                result.add(puzzleBeans);
            }

            @Override
            public void fail(Exception e) {
                // Turns a conversion error into an AssertionError.
                throw new AssertionError(e);
            }
        });
        proxy.start();
        awaitMain(result);
        return result.get(0);
    }

    private byte[] save(PuzzleDelegate delegate) throws Exception {
        // on Q and later the JPEG is copied into MediaStore: read it back through the content uri
        Uri uri = Uri.parse(loading(delegate));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), uri.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /**
     * SaveParamsActivity.save hands the delegate over; LoadingActivity's presenter runs it and reports the path, or
     * the failure's message after "fail:".
     */
    private String loading(PuzzleDelegate delegate) throws Exception {
        // The delegate is stored under the key delegate in BaseApplication's data, and the
        // presenter must report itself valid before loading starts.
        BaseApplication.Companion.putData("delegate", delegate);
        LoadingPresenter presenter = new LoadingPresenter(0);
        assertTrue(presenter.isValid());
        List<String> paths = new ArrayList<>();
        // Both callbacks add to one list, so whichever answers first is returned; a failure
        // carries its message after fail: so callers compare a single string.
        presenter.attachView(new LoadingContract.View() {
            @Override
            public void success(String outputPath) {
                paths.add(outputPath);
            }

            @Override
            public void fail(String msg) {
                paths.add("fail:" + msg);
            }
        });
        presenter.loading();
        awaitMain(paths);
        return paths.get(0);
    }

    private static void awaitMain(List<?> results) throws InterruptedException {
        // Idling runs tasks queued on the main looper and the sleep gives background threads time;
        // after 60 seconds with no result, or when the first result is null, the assertion fails
        // with no callback.
        long end = System.currentTimeMillis() + 60_000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", results.isEmpty() ? null : results.get(0));
    }

    private static void assertNear(int expected, int actual) {
        // Sum of the absolute red, green and blue differences, alpha ignored, which must stay
        // under 30 to allow for JPEG's lossy colours; pure red read back as (250, 8, 6) gives 5 +
        // 8 + 6 = 19.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual), d < 30);
    }
}
