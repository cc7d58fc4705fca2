package com.melladex.textaddsticker.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;

import com.ixralio.map.base.BaseApplication;
import com.melladex.textaddsticker.base.Rest;
import com.melladex.textaddsticker.bean.Convert;
import com.melladex.textaddsticker.bean.ConvertTranslateX;
import com.melladex.textaddsticker.bean.GifTextBean;
import com.melladex.textaddsticker.model.encode.GifDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifViewModelTest {

    @Before
    public void consentGiven() {
        BaseApplication.app.init(); // GifApp.init and the rest, as after the user's consent
    }

    @Test
    public void saveEncodesTheTextAnimationIntoTheGallery() throws Exception {
        // as GifActivity: the default bean, text and animation settings changed in place, then save
        GifViewModel viewModel = new GifViewModel();
        viewModel.getGifTextBean();
        GifTextBean bean = viewModel.getGifTextLiveData().getValue();
        bean.getTextBean().setText("你好 GIF");
        bean.setFps(5);
        bean.setDuration(2000);
        viewModel.save();

        Rest<String> result = saved(viewModel);
        assertTrue(String.valueOf(result), result != null && result.isSuccess());
        // on Q and later copyForQ puts the GIF into MediaStore: read it back through the content uri
        Uri uri = Uri.parse(result.getData());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), uri.getAuthority());
        byte[] gif;
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            gif = in.readAllBytes();
        }
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        assertEquals(300, u16(gif, 6)); // the default background's size
        assertEquals(60, u16(gif, 8));
        // frames at 0, 200, ..., 2000 ms: duration x fps steps, the last position held
        assertEquals(2 * 5 + 1, frames(gif));
    }

    @Test
    public void aFrameThatCannotBeDrawnFailsTheSaveAndEndsLoading() throws Exception {
        GifViewModel viewModel = new GifViewModel();
        viewModel.getGifTextBean();
        viewModel.getGifTextLiveData().getValue().setConvert(null); // the drawer draws no frame without one
        viewModel.save();
        Rest<String> result = saved(viewModel);
        assertFalse(String.valueOf(result), result == null || result.isSuccess());
        assertFalse(viewModel.getLoadStateLD().getValue().loading());
    }

    @Test
    public void textRestsInThePaddedAreaAndSlidesByItsWidthBackToIt() {
        // the area is 40..280 x 20..58 of the 300x60 background
        int[] ink = ink(frame(Gravity.CENTER, null, 0));
        assertEquals(160, (ink[0] + ink[1]) / 2f, 2);
        assertEquals(39, (ink[2] + ink[3]) / 2f, 3);
        // mode 1 from either side of the centre, and towards the left and the right resting place
        int[][] slides = {{Gravity.CENTER, 0}, {Gravity.CENTER, 1}, {Gravity.LEFT, 0}, {Gravity.RIGHT, 0}};
        for (int[] slide : slides) {
            int rest = ink(frame(slide[0], null, 0))[0];
            int end = ink(frame(slide[0], new ConvertTranslateX(0, 1, slide[1]), 1000))[0];
            assertEquals(slide[0] + "/" + slide[1], rest, end, 1);
        }
    }

    /** Black text on white, the given slide, drawn by a fresh drawer at that time of its 1 s. */
    private static Bitmap frame(int gravity, ConvertTranslateX slide, long time) {
        GifTextBean bean = new GifTextBean();
        bean.getTextBean().setText("Hi GIF");
        bean.getTextBean().setTextSize(24);
        bean.getTextBean().setTextColor(Color.BLACK);
        bean.getTextBean().setGravity(gravity);
        bean.getBackBean().setColor(Color.WHITE);
        bean.getBackBean().setPaddingLeft(40);
        bean.getBackBean().setPaddingTop(20);
        bean.getBackBean().setPaddingRight(20);
        bean.setConvert(new Convert(slide, null, null, null, null, null));
        GifDrawer drawer = new GifDrawer();
        drawer.setMGifTextBean(bean);
        return drawer.getCurrentFrame(time);
    }

    /** The dark pixels' left, right, top and bottom. */
    private static int[] ink(Bitmap frame) {
        int[] box = {frame.getWidth(), -1, frame.getHeight(), -1};
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                if (Color.red(frame.getPixel(x, y)) < 128) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.max(box[1], x);
                    box[2] = Math.min(box[2], y);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box;
    }

    private static Rest<String> saved(GifViewModel viewModel) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (viewModel.getSaveLiveData().getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return viewModel.getSaveLiveData().getValue();
    }

    /** Counts the image descriptors, walking the GIF's blocks (the GIF screen's test counts with it too). */
    public static int frames(byte[] gif) {
        int pos = 13 + ((gif[10] & 0x80) != 0 ? 3 * (1 << ((gif[10] & 7) + 1)) : 0);
        int frames = 0;
        while (gif[pos] != 0x3b) {
            if (gif[pos] == 0x21) {
                pos = skipSubBlocks(gif, pos + 2);
            } else {
                assertEquals(0x2c, gif[pos]);
                int packed = gif[pos + 9] & 0xff;
                pos += 10 + ((packed & 0x80) != 0 ? 3 * (1 << ((packed & 7) + 1)) : 0);
                pos = skipSubBlocks(gif, pos + 1); // after the LZW code size
                frames++;
            }
        }
        return frames;
    }

    private static int skipSubBlocks(byte[] b, int pos) {
        while (b[pos] != 0) {
            pos += (b[pos] & 0xff) + 1;
        }
        return pos + 1;
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }
}
