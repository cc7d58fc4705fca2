/*
 * Tests TextGifActivity's box and scrolling preview, and the alpha TextPreviewView takes from its
 * options, all under Robolectric's native graphics so real pixels can be checked. The first test
 * opens the activity by intent, then draws its view into bitmaps at chosen points on the main
 * looper's clock and compares pixels and whole frames. `idle` moves that clock forward, `draw`
 * takes a frame, and `hasDark` looks for text pixels. The second test sets the options, calls
 * `update`, and reads the view's alpha.
 */
package com.melladex.textaddsticker.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.model.text.TextStickerOptionBean;
import com.melladex.textaddsticker.views.TextPreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** J14: TextGifActivity opened by intent draws its 300x60 box and, on the preview tap, scrolls the text for 5 s at 60 fps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextGifActivityTest {

    @Test
    public void previewScrollsTheTextThenStops() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextGifActivity.class);
        TextGifActivity screen = Robolectric.buildActivity(TextGifActivity.class, intent).setup().get();
        View view = screen.findViewById(R.id.view_activity_text_gif);
        idle(Duration.ZERO);
        Bitmap still = draw(view);
        // the 300x60 box fitted to the view's width, centred in its height
        int boxHeight = Math.round(view.getWidth() * 60f / 300f);
        // Example: on a view 1080 wide, boxHeight = 1080 * 60 / 300 = 216, and the box starts
        // (height - 216) / 2 from the top.
        int top = (view.getHeight() - boxHeight) / 2;
        // Two pixels inside the box's top edge must be yellow and three pixels above it must not
        // be, which pins the edge to within a few rows.
        assertEquals(Color.YELLOW, still.getPixel(1, top + 2));
        assertFalse(still.getPixel(1, top - 3) == Color.YELLOW);
        // The strip leaves out two rows at the top and bottom of the box, so only pixels inside
        // the box are searched for the dark text.
        assertTrue(hasDark(Bitmap.createBitmap(still, 0, top + 2, still.getWidth(), boxHeight - 4))); // the text, before any preview

        screen.findViewById(R.id.tv_text_gif_preview).performClick();
        // A zero idle runs what the click posted without moving the clock, so `first` is the
        // opening frame of the scroll.
        idle(Duration.ZERO);
        Bitmap first = draw(view);
        idle(Duration.ofMillis(200));
        Bitmap later = draw(view);
        // 200 ms is about 12 frames at 60 fps, so the text must have moved by then.
        assertFalse(later.sameAs(first));
        assertTrue(hasDark(first) && hasDark(later));
        // 5 s x 60 frames, then the index goes back to 0 and the ticks stop
        idle(Duration.ofSeconds(6));
        Bitmap end = draw(view);
        idle(Duration.ofSeconds(1));
        // A further second draws the same frame, which shows that no more ticks are posted.
        assertTrue(draw(view).sameAs(end));
        assertFalse(end.sameAs(later));
    }

    @Test
    public void textPreviewTakesItsOptionsBeforeItFirstDraws() {
        TextPreviewView preview = new TextPreviewView(RuntimeEnvironment.getApplication());
        TextStickerOptionBean options = new TextStickerOptionBean();
        options.setContent("Hi");
        // Alpha 0.8 follows as 1 - 51 / 255.
        options.setAlpha(51); // transparency: 0 is opaque, 255 invisible
        preview.setTextStickerOptionBean(options);
        preview.update();
        assertEquals(0.8f, preview.getAlpha(), 0.01f);
    }

    private static boolean hasDark(Bitmap b) {
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                // Only red plus green is summed: pure yellow gives 510 and never counts as dark,
                // while black text gives 0. The search returns at the first dark pixel.
                if (Color.red(b.getPixel(x, y)) + Color.green(b.getPixel(x, y)) < 128) return true;
            }
        }
        return false;
    }

    private static Bitmap draw(View view) {
        // ARGB_8888 keeps exact colour ints, so `getPixel` can be compared with `Color.YELLOW`.
        // The view must already be laid out, because a zero width or height makes `createBitmap`
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void idle(Duration time) {
        // `idleFor` advances the main looper's clock by `time` and runs each task that falls due.
        // With `Duration.ZERO`, only tasks already due run.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
