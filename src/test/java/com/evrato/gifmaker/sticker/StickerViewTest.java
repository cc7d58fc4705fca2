/*
 * Tests the sticker editor view on a 400×400 layout by dispatching synthetic touches. One test
 * selects, drags, scales, rotates and deletes stickers through their boxes and handles. Another
 * checks handle moves that end onto and across the centre. A third checks that half-pixel drags
 * accumulate and that a text border uses the same typeface as its fill. The composite bitmap from
 * getMixStickerBitmap is checked pixel by pixel, and inkColumns measures the drawn extent of text.
 */
package com.evrato.gifmaker.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.evrato.gifmaker.sticker.bean.BubbleBean;
import com.evrato.gifmaker.sticker.bean.ImageStickerBean;
import com.evrato.gifmaker.sticker.bean.StyleTemplateBean;
import com.evrato.gifmaker.sticker.bean.TextOptionBean;
import com.evrato.gifmaker.sticker.bean.TextStickerBean;
import com.evrato.gifmaker.sticker.bean.TextTypeface;
import com.evrato.gifmaker.sticker.item.EditorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0, with no meta state. The view only needs the action
        // and position. The event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static StickerView layOut() {
        StickerView view = new StickerView(RuntimeEnvironment.getApplication());
        // Measured and laid out at exactly 400×400 before any sticker is added, so new stickers
        // are centred at (200, 200).
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        return view;
    }

    /**
     * Sends down, then steps moves of dx each, then up at the last point. With dx = 0.5 and 4
     * steps the total shift is 2 px, made of moves too small to count one by one.
     */
    private static void drag(View view, float x, float y, float dx, int steps) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= steps; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + i * dx, y);
        }
        touch(view, MotionEvent.ACTION_UP, x + steps * dx, y);
    }

    @Test
    public void selectMoveRotateScaleDeleteAndMix() {
        StickerView view = layOut();
        List<Boolean> shown = new ArrayList<>();
        int[] deleted = {0};
        view.setEditorItemObserver(shown::add);
        view.setOnItemClick(new StickerView.OnItemClick() {
            public void onClick(EditorItem item) { }
            public void onTimeClick(EditorItem item) { }
            public void onItemDelete() { deleted[0]++; }
        });

        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        view.addSticker(new ImageStickerBean(red));   // 100x100 shown at 200x200: box 80..320
        EditorItem image = view.getCurrentItem();
        view.addSticker(new BubbleBean(new StyleTemplateBean("t", 200, 100, 10, 10, 190, 90, null),
                "hi", Color.BLACK, 255, 1, false, 24, null));   // box 100,150..300,250
        EditorItem bubble = view.getCurrentItem();
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        // select the image where the bubble does not cover it, then drag it by (-50, -50)
        touch(view, MotionEvent.ACTION_DOWN, 200, 110);
        assertSame(image, view.getCurrentItem());
        touch(view, MotionEvent.ACTION_MOVE, 150, 60);
        touch(view, MotionEvent.ACTION_UP, 150, 60);
        assertEquals(150f, image.getHelperBox().centerX(), 0.01f);

        // right-bottom handle: pull halfway to the centre (scale 0.5), then a quarter turn clockwise
        touch(view, MotionEvent.ACTION_DOWN, 270, 270);
        // The distance from the centre (150, 150) drops from 120√2 to 60√2, so the scale becomes
        // 0.5.
        touch(view, MotionEvent.ACTION_MOVE, 210, 210);
        // The offset from the centre turns from (60, 60) to (−60, 60) at the same length. With y
        // pointing down that is +90°, and the scale stays 0.5.
        touch(view, MotionEvent.ACTION_MOVE, 90, 210);
        touch(view, MotionEvent.ACTION_UP, 90, 210);
        assertEquals(0.5f, image.getScale(), 0.01f);
        assertEquals(90f, image.getRotate(), 0.5f);

        // select the bubble, then delete it by its right-top handle
        touch(view, MotionEvent.ACTION_DOWN, 260, 200);
        touch(view, MotionEvent.ACTION_UP, 260, 200);
        assertSame(bubble, view.getCurrentItem());
        // (300, 150) is the bubble box's right-top corner, where the delete handle is.
        touch(view, MotionEvent.ACTION_DOWN, 300, 150);
        touch(view, MotionEvent.ACTION_UP, 300, 150);
        assertEquals(1, deleted[0]);
        assertEquals(1, view.getBank().size());
        assertSame(image, view.getBank().get(0));
        // The observer's last call is false, since no item is selected after the deletion.
        assertEquals(Boolean.FALSE, shown.get(shown.size() - 1));

        // the image now covers 100..200 both ways; its first place and the bubble are empty
        Bitmap mix = view.getMixStickerBitmap();
        assertEquals(Color.RED, mix.getPixel(150, 150));
        assertEquals(Color.RED, mix.getPixel(105, 195));
        // (260, 260) was inside the image's first box, and (280, 200) inside the bubble. Both must
        // be transparent now.
        assertEquals(0, mix.getPixel(260, 260));
        assertEquals(0, mix.getPixel(280, 200));
    }

    @Test
    public void handleOntoAndAcrossTheCentreThenSetScale() {
        StickerView view = layOut();
        view.addSticker(new ImageStickerBean(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))); // box 80..320
        EditorItem image = view.getCurrentItem();
        touch(view, MotionEvent.ACTION_DOWN, 320, 320);
        // The offset shrinks from 120√2 to √2, a scale of 1/120. The move is not applied, so the
        // scale stays 1.
        touch(view, MotionEvent.ACTION_MOVE, 201, 201); // 1/120 of the way out: below MIN_SCALE
        assertEquals(1f, image.getScale(), 0.01f);
        // The offset flips from (120, 120) to (−3, −3), so the rotation turns by 180°.
        touch(view, MotionEvent.ACTION_MOVE, 197, 197); // straight across the centre
        assertEquals(180f, Math.abs(image.getRotate()), 0.5f);
        // A zero-length offset onto the centre leaves the 180° rotation unchanged.
        touch(view, MotionEvent.ACTION_MOVE, 200, 200); // onto the centre
        touch(view, MotionEvent.ACTION_UP, 200, 200);
        assertEquals(180f, Math.abs(image.getRotate()), 0.5f);

        image.setScale(1.5f);
        // The helper box is 240 wide at scale 1 (80..320), and 240 × 1.5 = 360.
        assertEquals(360f, image.getHelperBox().width(), 0.01f);
    }

    @Test
    public void halfPixelDragsMoveTextAndBubbleAndTheBorderTakesTheTypeface() {
        StickerView view = layOut();
        Bitmap canvas = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        BubbleBean bubbleBean = new BubbleBean(new StyleTemplateBean("t", 200, 100, 10, 10, 190, 90, null),
                "hi", Color.BLACK, 255, 1, false, 24, null);
        view.addSticker(bubbleBean); // box 100..300
        EditorItem bubble = view.getCurrentItem();
        // Four half-pixel moves from x 250 shift the bubble by 2, so its centre moves from 200 to
        // 202.
        drag(view, 250, 200, 0.5f, 4);
        bubbleBean.setChangeRange(true); // a template change rebuilds the box where it was dragged
        view.draw(new Canvas(canvas));
        assertEquals(202f, bubble.getHelperBox().centerX(), 0.01f);

        TextOptionBean text = new TextOptionBean();
        text.setContent("WWW");
        view.addSticker(new TextStickerBean(text));
        EditorItem item = view.getCurrentItem();
        // Drawn before reading the box, so the new text sticker's box exists.
        view.draw(new Canvas(canvas));
        float x = item.getHelperBox().centerX();
        drag(view, x, 200, 0.5f, 4);
        view.draw(new Canvas(canvas));
        assertEquals(x + 2, item.getHelperBox().centerX(), 0.01f);

        // With the bubble gone, the composite holds only the text.
        view.getBank().remove(bubble);
        TextTypeface mono = new TextTypeface();
        mono.tf = Typeface.MONOSPACE;
        text.setTextTypeface(mono);
        text.setAlpha(255); // only the border shows
        // First pass draws with the border on; the second draws with the border off and alpha 0.
        // Both extents must agree within 3 px, so the border follows the monospace typeface.
        int[] border = inkColumns(view.getMixStickerBitmap());
        text.setEnableBorder(false);
        text.setAlpha(0);
        int[] fill = inkColumns(view.getMixStickerBitmap());
        assertTrue(Math.abs(border[0] - fill[0]) <= 3 && Math.abs(border[1] - fill[1]) <= 3);
    }

    /** The first and last column with any drawn pixel. */
    private static int[] inkColumns(Bitmap b) {
        // Starts as {width, −1}. A bitmap with no drawn pixel keeps these values.
        int[] range = {b.getWidth(), -1};
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) != 0) {
                    range[0] = Math.min(range[0], x);
                    range[1] = x;
                }
            }
        }
        return range;
    }
}
