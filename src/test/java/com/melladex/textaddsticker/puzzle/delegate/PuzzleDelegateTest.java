package com.melladex.textaddsticker.puzzle.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.ixralio.map.base.BaseApplication;
import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.textaddsticker.bean.PuzzleBean;
import com.melladex.textaddsticker.puzzle.LoadingContract;
import com.melladex.textaddsticker.puzzle.LoadingPresenter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The puzzle save as the app joins it: PuzzleActivity's proxy, SaveParamsActivity's delegate, LoadingActivity's presenter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleDelegateTest {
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
        assertNear(COLORS[0], jpeg.getPixel(32, 16));
        assertNear(COLORS[1], jpeg.getPixel(32, 48));
        assertNear(COLORS[2], jpeg.getPixel(32, 88));
    }

    @Test
    public void horizontalStitchSetsThePicturesSideBySideAtTheFirstHeight() throws Exception {
        List<PuzzleBean> beans = beans(1, new int[][]{{32, 64}, {64, 128}, {48, 64}});
        PuzzleDelegate delegate = new HorizontalPuzzleDelegate(context, beans, beans.get(0).getBitmapHeight());
        assertEquals(112, delegate.calculateSize());

        byte[] bytes = save(delegate);
        // strips are stored turned clockwise; the EXIF orientation turns the picture back for viewers
        int orientation = new ExifInterface(new ByteArrayInputStream(bytes))
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270, orientation);
        Bitmap stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Matrix turn = new Matrix();
        turn.postRotate(270);
        Bitmap shown = Bitmap.createBitmap(stored, 0, 0, stored.getWidth(), stored.getHeight(), turn, false);
        assertEquals(112, shown.getWidth());
        assertEquals(64, shown.getHeight());
        assertNear(COLORS[0], shown.getPixel(16, 32));
        assertNear(COLORS[1], shown.getPixel(48, 32));
        assertNear(COLORS[2], shown.getPixel(88, 32));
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
        List<List<PuzzleBean>> result = new ArrayList<>();
        PuzzleBeanProxy proxy = new PuzzleBeanProxy(context, pictures, type);
        proxy.setCallBack(new PuzzleBeanProxy.CallBack() {
            @Override
            public void success(List<PuzzleBean> puzzleBeans) {
                result.add(puzzleBeans);
            }

            @Override
            public void fail(Exception e) {
                throw new AssertionError(e);
            }
        });
        proxy.start();
        awaitMain(result);
        return result.get(0);
    }

    /** SaveParamsActivity.save hands the delegate over; LoadingActivity's presenter runs it and reports the path. */
    private byte[] save(PuzzleDelegate delegate) throws Exception {
        BaseApplication.Companion.putData("delegate", delegate);
        LoadingPresenter presenter = new LoadingPresenter(0);
        assertTrue(presenter.isValid());
        List<String> paths = new ArrayList<>();
        presenter.attachView(new LoadingContract.View() {
            @Override
            public void success(String outputPath) {
                paths.add(outputPath);
            }

            @Override
            public void fail(String msg) {
                throw new AssertionError(msg);
            }
        });
        presenter.loading();
        awaitMain(paths);
        // on Q and later the JPEG is copied into MediaStore: read it back through the content uri
        Uri uri = Uri.parse(paths.get(0));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), uri.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    private static void awaitMain(List<?> results) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", results.isEmpty() ? null : results.get(0));
    }

    private static void assertNear(int expected, int actual) {
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual), d < 30);
    }
}
