package com.melladex.textaddsticker.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixralio.map.base.BaseApplication;
import com.melladex.textaddsticker.base.Rest;
import com.melladex.textaddsticker.bean.GifTextBean;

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

        long end = System.currentTimeMillis() + 60_000;
        while (viewModel.getSaveLiveData().getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Rest<String> result = viewModel.getSaveLiveData().getValue();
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
