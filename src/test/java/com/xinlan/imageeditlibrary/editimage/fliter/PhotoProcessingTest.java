/*
 * Runs PhotoProcessing.filterPhoto on a fixed 60 by 60 pattern and checks each index by a
 * measurable property, not exact pixels. Original stays unchanged, grey has equal channels, mosaic
 * is uniform blocks, and each tone filter shifts contrast, saturation, brightness or hue its own
 * way. Helpers reduce a pixel array to mean luma, luma variance, channel spread and neighbour
 * difference, so most bounds are ratios or offsets against the unfiltered picture.
 */
package com.xinlan.imageeditlibrary.editimage.fliter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Indices as the app's FilterItemGenerator.FilterEnum names them (原始 0 … 马赛克 12). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoProcessingTest {
    private static final int W = 60;

    private static int[] picture() {
        int[] px = new int[W * W];
        for (int y = 0; y < W; y++) {
            for (int x = 0; x < W; x++) {
                // Distinct multipliers per channel and the % 256 wrap give sharp jumps and a wide
                // spread of hues and brightness, so blur, contrast and saturation changes all
                // register.
                px[y * W + x] = Color.rgb((x * 37 + y * 5) % 256, (y * 53 + x * 3) % 256, ((x + y) * 29) % 256);
            }
        }
        return px;
    }

    private static int[] filter(int index) {
        Bitmap b = Bitmap.createBitmap(W, W, Bitmap.Config.ARGB_8888);
        // A fresh mutable bitmap per call, so filtering in place cannot carry over between calls.
        b.setPixels(picture(), 0, W, 0, 0, W, W);
        Bitmap out = PhotoProcessing.filterPhoto(b, index);
        int[] px = new int[W * W];
        out.getPixels(px, 0, W, 0, 0, W, W);
        return px;
    }

    private static float luma(int c) {
        return 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
    }

    private static float sat(int c) {
        int max = Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c)));
        int min = Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
        // Gap between strongest and weakest channel, 0 for any grey, used as a saturation measure.
        return max - min;
    }

    private static float mean(int[] px, java.util.function.IntToDoubleFunction f) {
        double s = 0;
        for (int c : px) s += f.applyAsDouble(c);
        return (float) (s / px.length);
    }

    private static float lumaSpread(int[] px) {
        float m = mean(px, PhotoProcessingTest::luma);
        // Variance of luma: the mean squared distance from the mean.
        return mean(px, c -> (luma(c) - m) * (luma(c) - m));
    }

    /** Mean step between horizontal neighbours: how much fine detail is left. */
    private static float detail(int[] px) {
        double s = 0;
        // Runs straight across row ends, so each row's last pixel is also compared with the next
        // row's first, and divides by the full length.
        for (int i = 1; i < px.length; i++) s += Math.abs(luma(px[i]) - luma(px[i - 1]));
        return (float) (s / px.length);
    }

    @Test
    public void originalGreyAndMosaic() {
        assertArrayEquals(picture(), filter(0));

        for (int c : filter(2)) {
            assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
        }

        int[] mosaic = filter(12);
        // Block width is read from how far the first row keeps pixel 0's colour; at W 60 the
        // filter uses max(4, 60 / 30) = 4.
        int block = 1;
        while (mosaic[block] == mosaic[0]) block++;
        assertTrue(block >= 2);
        for (int y = 0; y < W; y++) {
            for (int x = 0; x < W; x++) {
                // Each pixel must equal the top-left pixel of its block.
                assertEquals(mosaic[(y / block * block) * W + x / block * block], mosaic[y * W + x]);
            }
        }
        // At least one of the first two pixels must differ from the input, so an unchanged picture
        // cannot pass.
        assertTrue(mosaic[0] != picture()[0] || mosaic[1] != picture()[1]);
    }

    @Test
    public void eachToneFilterMovesThePictureItsWay() {
        int[] in = picture();
        // Radius max(1, 60 / 100) = 1 gives a 3 by 3 mean, which must cut neighbour steps by more
        // than a quarter.
        assertTrue("软化", detail(filter(1)) < detail(in) * 0.75f);
        // Contrast 1.35 around 128 would scale variance by about 1.82; clamping at 0 and 255 pulls
        // it down, so the bound is 1.2.
        assertTrue("经典", lumaSpread(filter(3)) > lumaSpread(in) * 1.2f);
        assertTrue("华丽", mean(filter(4), PhotoProcessingTest::sat) > mean(in, PhotoProcessingTest::sat) * 1.2f);
        // Each sepia weight for red exceeds the one for green, which exceeds the one for blue, so
        // R >= G >= B holds for every pixel, clamped or not.
        for (int c : filter(5)) { // 复古: sepia
            assertTrue(Color.red(c) >= Color.green(c) && Color.green(c) >= Color.blue(c));
        }
        int[] grace = filter(6); // 优雅: muted and lighter
        // Saturation factor 0.6 narrows the spread, and the lift of 20 raises the luma mean.
        assertTrue(mean(grace, PhotoProcessingTest::sat) < mean(in, PhotoProcessingTest::sat));
        assertTrue(mean(grace, PhotoProcessingTest::luma) > mean(in, PhotoProcessingTest::luma));
        int[] film = filter(7); // 电影: teal shadows, orange highlights
        float shadowsIn = 0, shadowsOut = 0, lightsIn = 0, lightsOut = 0;
        for (int i = 0; i < in.length; i++) {
            // Shadows and highlights sit 38 below and above 128; the grade adds t = (luma - 128) /
            // 128 * 30 to red and takes it from blue, so blue gains in shadows and red gains in
            // highlights.
            if (luma(in[i]) < 90) {
                shadowsIn += Color.blue(in[i]) - Color.red(in[i]);
                shadowsOut += Color.blue(film[i]) - Color.red(film[i]);
            } else if (luma(in[i]) > 166) {
                lightsIn += Color.red(in[i]) - Color.blue(in[i]);
                lightsOut += Color.red(film[i]) - Color.blue(film[i]);
            }
        }
        assertTrue(shadowsOut > shadowsIn && lightsOut > lightsIn);
        // Each channel becomes 40 + 0.7 v plus a fixed tint, so variance falls to about 0.49 of
        // the input.
        assertTrue("回忆", lumaSpread(filter(8)) < lumaSpread(in) * 0.6f);
        int[] yogurt = filter(9); // 优格: milky
        // The creamy target has a luma of about 250, so mixing 30% towards it raises every pixel
        // darker than that; 250 excuses the rest.
        for (int i = 0; i < in.length; i++) assertTrue(luma(yogurt[i]) > luma(in[i]) || luma(in[i]) > 250);
        int[] years = filter(10); // 流年: yellowed
        // Before clamping, r + g - 2b grows by 32 + b / 2 per pixel, so the bound of 40 holds once
        // blue averages above 16.
        assertTrue(mean(years, c -> Color.red(c) + Color.green(c) - 2 * Color.blue(c))
                > mean(in, c -> Color.red(c) + Color.green(c) - 2 * Color.blue(c)) + 40);
        int[] glow = filter(11); // 发光: light spreads, nothing darker
        for (int i = 0; i < in.length; i++) {
            // Screen gives 255 - (255 - a)(255 - b) / 255, never below a, so each channel holds or
            // rises.
            assertTrue(Color.red(glow[i]) >= Color.red(in[i]) && Color.blue(glow[i]) >= Color.blue(in[i]));
        }
        // The screened copy is a radius max(2, 60 / 30) = 2 blur, and mean luma must rise by more
        // than 20 levels.
        assertTrue(mean(glow, PhotoProcessingTest::luma) > mean(in, PhotoProcessingTest::luma) + 20);
    }
}
