/*
 * Writes two solid-colour strips, 16 and 32 rows tall, into one 16×48 JPEG through the native
 * handle API. It then decodes the file and checks its size and one pixel in each strip, allowing
 * for lossy compression.
 */
package com.brivaza.jpeglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JpegPuzzleLibTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesStripsIntoOneJpeg() {
        String path = new File(tmp.getRoot(), "long.jpg").getPath();
        long[] handles = new long[3];
        // start takes quality 100, the path, width 16 and total height 48, and returns 0 on
        // success. The strips written below must add up to that height: 16 + 32 = 48.
        assertEquals(0, JpegPuzzleLib.start(100, path, 16, 48, handles));
        assertEquals(0, JpegPuzzleLib.writeBitmap(handles[0], strip(16, Color.RED)));
        assertEquals(0, JpegPuzzleLib.writeBitmap(handles[0], strip(32, Color.BLUE)));
        // finish is given the whole handles array, while writeBitmap is given only handles[0].
        JpegPuzzleLib.finish(handles);

        Bitmap jpeg = BitmapFactory.decodeFile(path);
        assertEquals(16, jpeg.getWidth());
        assertEquals(48, jpeg.getHeight());
        // Row 4 lies in the red strip (rows 0–15). Row 40 lies in the blue strip (rows 16–47).
        assertNear(Color.RED, jpeg.getPixel(8, 4));
        assertNear(Color.BLUE, jpeg.getPixel(8, 40));
    }

    private static Bitmap strip(int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void assertNear(int expected, int actual) {
        // Sums the absolute RGB differences and ignores alpha. For example, 250/3/2 against pure
        // red gives 5 + 3 + 2 = 10.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        // A total under 24 allows for JPEG rounding. The message shows the actual pixel in hex.
        assertTrue(Integer.toHexString(actual), d < 24);
    }
}
