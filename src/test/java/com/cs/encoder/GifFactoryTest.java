/*
 * Drives the multithreaded GIF encoder end to end. The anonymous listener records frame progress
 * and the final result, and a latch lets each test wait for the background save. The main test
 * parses the written GIF by hand, block by block: it checks the header, the loop extension and
 * each frame's delay, then cuts every frame out with the shared header into a one-frame GIF and
 * decodes it. Other tests cover stopping before finishMake and helpers that report failure instead
 * of a written file.
 */
package com.cs.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Size;

import com.cs.core.GifApp;
import com.cs.core.GifFrame;
import com.cs.utils.BitmapUtils;
import com.cs.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifFactoryTest {
    private Context context;
    /**
     * Synchronised because onFrame can arrive on the encoder's save thread while the test thread
     * reads the list.
     */
    private final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
    private final AtomicReference<Boolean> finished = new AtomicReference<>();
    /**
     * Counted down once, by onFinish, so a test can wait for success or failure alike.
     */
    private final CountDownLatch finishLatch = new CountDownLatch(1);
    private final GifEncodeListener listener = new GifEncodeListener() {
        @Override
        public void onFrame(int frameIndex, int frameCount) {
            progress.add(frameIndex);
        }

        @Override
        public void onFinish(boolean success) {
            finished.set(success);
            finishLatch.countDown();
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        GifApp.init(context); // as the Application does: the save task broadcasts to the media scanner
    }

    @Test
    public void encodeWritesAnimatedGifWithFramesAndDelays() throws Exception {
        File out = new File(context.getCacheDir(), "gif/out.gif");
        GifEncodeOption option = new GifEncodeOption();
        option.size = new Size(16, 12);
        // Frame delays are given in milliseconds. A frame delay of 0 falls back to this 40, as the
        // expected list {100, 250, 40} shows.
        option.gifDelay = 40;
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        int[] delays = {100, 250, 0}; // 0: the option's delay
        MultiThreadEncoder encoder = GifFactory.encode(out.getPath(), option, listener);
        for (int i = 0; i < colors.length; i++) {
            // the last frame is twice the canvas size and must be scaled into it
            Bitmap bitmap = Bitmap.createBitmap(16 * (i == 2 ? 2 : 1), 12 * (i == 2 ? 2 : 1), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            encoder.addFrame(new GifFrame.CacheFrame(bitmap, i, i * 100_000L, delays[i]));
        }
        // Without finishMake the save thread keeps waiting for frames. The stop test relies on
        // that.
        encoder.finishMake();

        assertTrue(finishLatch.await(60, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, finished.get());
        assertEquals(Arrays.asList(0, 1, 2), progress);
        // the cost logged for a frame is counted from start, not from 1970
        String cost = ShadowLog.getLogsForTag("GifProvider").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("完成第0帧")).findFirst().get();
        // Takes the whole-number part after the cost label and requires it to be under 60. A cost
        // counted from the epoch would be far larger.
        assertTrue(cost, Integer.parseInt(cost.replaceAll(".*耗时:(\\d+)\\..*", "$1")) < 60);

        byte[] gif = Files.readAllBytes(out.toPath());
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        assertEquals(16, u16(gif, 6));
        assertEquals(12, u16(gif, 8));
        // Bit 0x80 of the packed byte marks a global colour table. Its low three bits n give
        // 2^(n+1) entries of 3 bytes each. For example, n = 7 gives 768 bytes, so headerEnd = 781.
        assertTrue((gif[10] & 0x80) != 0);
        int headerEnd = 13 + 3 * (1 << ((gif[10] & 7) + 1));
        int pos = headerEnd;
        int loop = -1;
        int frameStart = -1;
        List<Integer> frameDelays = new ArrayList<>();
        List<byte[]> frames = new ArrayList<>();
        // Walks the blocks until the 0x3b trailer. Extensions start with 0x21; anything else must
        // be an image descriptor.
        while (gif[pos] != 0x3b) {
            int block = gif[pos] & 0xff;
            if (block == 0x21) {
                int label = gif[pos + 1] & 0xff;
                if (label == 0xf9) {
                    frameStart = pos;
                    // The graphic-control delay is in hundredths of a second, so multiplying by 10
                    // gives milliseconds comparable with the delays set above. Its position is
                    // remembered as the start of the frame.
                    frameDelays.add(u16(gif, pos + 4) * 10);
                } else if (label == 0xff && new String(gif, pos + 3, 11, "US-ASCII").equals("NETSCAPE2.0")) {
                    // After the 11-byte application id come a sub-block length and an id byte, so
                    // the loop count is at pos + 16. Zero means loop forever.
                    loop = u16(gif, pos + 16);
                }
                pos = skipSubBlocks(gif, pos + 2);
            } else {
                assertEquals(0x2c, block);
                // Every frame, including the oversized third bitmap, must come out at the 16×12
                // canvas size.
                assertEquals(16, u16(gif, pos + 5));
                assertEquals(12, u16(gif, pos + 7));
                int packed = gif[pos + 9] & 0xff;
                // The descriptor is 10 bytes, plus a local colour table if its flag is set. The
                // extra 1 skips the LZW code-size byte before the data sub-blocks.
                pos += 10 + ((packed & 0x80) != 0 ? 3 * (1 << ((packed & 7) + 1)) : 0);
                pos = skipSubBlocks(gif, pos + 1);
                // one frame alone: header and global table, this frame's blocks, trailer
                ByteArrayOutputStream single = new ByteArrayOutputStream();
                single.write(gif, 0, headerEnd);
                // Copies from the frame's graphic control extension to the end of its image data.
                // frameStart relies on each image having such an extension before it.
                single.write(gif, frameStart, pos - frameStart);
                single.write(0x3b);
                frames.add(single.toByteArray());
            }
        }
        // The loop ends on the trailer, which must be the file's last byte, so nothing follows it.
        assertEquals(gif.length - 1, pos);
        assertEquals(0, loop);
        assertEquals(Arrays.asList(100, 250, 40), frameDelays);
        assertEquals(3, frames.size());
        for (int i = 0; i < frames.size(); i++) {
            Bitmap decoded = BitmapFactory.decodeByteArray(frames.get(i), 0, frames.get(i).length);
            assertNotNull(decoded);
            assertEquals(colors[i], decoded.getPixel(0, 0));
            assertEquals(colors[i], decoded.getPixel(15, 11));
        }
    }

    @Test
    public void stopBeforeFinishMakeReportsFailure() throws Exception {
        MultiThreadEncoder encoder = GifFactory.encode(new File(context.getCacheDir(), "stopped.gif").getPath(), new GifEncodeOption(), listener);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The three-argument constructor leaves the delay to the encoder.
        encoder.addFrame(new GifFrame.CacheFrame(bitmap, 0, 0));
        while (progress.isEmpty()) {
            Thread.sleep(10); // the save thread has written frame 0 and waits for more
        }
        encoder.stop();
        assertTrue(finishLatch.await(30, TimeUnit.SECONDS));
        // stop before finishMake must end in onFinish(false), not leave the latch waiting.
        assertFalse(finished.get());
    }

    @Test
    public void failedCopyAndCompressAreNotReportedAsWritten() throws Exception {
        File src = new File(context.getCacheDir(), "src.bin");
        Files.write(src.toPath(), new byte[]{1, 2, 3});
        // Copying onto a folder must report false instead of claiming the file was written.
        assertFalse(FileUtils.copyTo(src, context.getCacheDir(), false)); // a folder can't be written as a file
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The parent folder "none" does not exist, so compression must return null instead of a
        // file.
        assertNull(BitmapUtils.compressImage(bitmap, new File(context.getCacheDir(), "none/a.png"), Bitmap.CompressFormat.PNG, 90));
    }

    private static int u16(byte[] b, int i) {
        // Little-endian, as GIF stores its 16-bit fields. Bytes 0x10 0x00 give 16.
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    private static int skipSubBlocks(byte[] b, int pos) {
        // Each sub-block is a length byte plus that many bytes, and a zero length ends the chain.
        // For 3,a,b,c,0 at pos, the result is pos + 5, just past the terminator.
        while (b[pos] != 0) {
            pos += (b[pos] & 0xff) + 1;
        }
        return pos + 1;
    }
}
