/*
 * Checks MixView, whose getBank() holds bitmap and text stickers in the order they are added. A
 * dragged sticker must flatten through getMixStickerBitmap without its delete and rotate handles.
 * SaveMixStickerTask must draw stickers at picture resolution into the edited picture and empty
 * the bank. A TextStickerItem must keep fractional moves and stay finite with its rotate handle on
 * its centre. Views are laid out at 200 by 200, and native graphics mode gives real pixels to
 * getPixel.
 */
package com.xinlan.imageeditlibrary.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.view.TextStickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MixViewTest {

    private static MixView layOut(MixView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        return view;
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Calls onTouchEvent directly, bypassing dispatch; recycle returns the event to the pool once
     * handled.
     */
    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void draggedStickerIsMixedWithoutItsHandles() {
        MixView view = layOut(new MixView(RuntimeEnvironment.getApplication()));
        view.addBitImage(solid(80, 80, Color.GREEN)); // centred: 60..140
        // The down lands inside the sticker; the move is 30 right and 20 down from that point.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 120);
        touch(view, MotionEvent.ACTION_UP, 130, 120); // now 90..170 x 80..160

        Bitmap mix = view.getMixStickerBitmap();
        assertEquals(Color.GREEN, mix.getPixel(130, 120));
        assertEquals(Color.GREEN, mix.getPixel(165, 155));
        // Inside the sticker before the drag and outside it after, so a stale copy would show
        // here.
        assertEquals(0, mix.getPixel(70, 70));   // where it was before the drag
        assertEquals(0, mix.getPixel(85, 75));   // the delete handle's place, not baked
        assertEquals(0, mix.getPixel(175, 165)); // the rotate handle's place, not baked
    }

    @Test
    public void saveTaskBakesStickersIntoThePicturePixels() {
        EditImageActivity activity = Robolectric.buildActivity(EditImageActivity.class).setup().get();
        Bitmap picture = solid(100, 100, Color.GRAY);
        activity.imageView.setImageBitmap(picture);
        activity.imageView.layout(0, 0, 200, 200); // fit-centre: the picture is shown twice as large

        MixView view = layOut(new MixView(activity));
        view.addBitImage(solid(40, 40, Color.GREEN)); // view 80..120
        // updatePos moves by a delta: -70 takes the sticker from 80..120 to 10..50, and halving
        // gives 5..25, hence green at (15, 15) and (24, 24) and grey at (27, 27).
        view.getBank().get(0).updatePos(-70, -70);    // view 10..50, picture 5..25
        TextStickerOptionBean text = new TextStickerOptionBean();
        text.setContent("HH");
        text.setTextColor(Color.BLUE);
        text.setTextGravity(1);
        view.addTextBean(text);
        // Bank order follows add order: 0 green, 1 text, 2 red, which is why get(2) is moved.
        view.addBitImage(solid(40, 40, Color.RED));   // after the text: view 80..120
        view.getBank().get(2).updatePos(60, -70);     // view 140..180 x 10..50, picture 70..90 x 5..25
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))); // shown on screen

        Bitmap[] result = new Bitmap[1];
        SaveMixStickerTask task = new SaveMixStickerTask(activity);
        task.setMixActivityImageEdit(view);
        task.setOnCallback(b -> result[0] = b);
        // executeOnExecutor calls onPreExecute at once and Runnable::run runs doInBackground on
        // this thread; onPostExecute is posted to the main looper, which the idle delivers to the
        // callback.
        task.executeOnExecutor(Runnable::run, picture);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap out = result[0];
        assertNotNull(out);
        // Width 100 shows the result is at the picture's resolution, not the 200-pixel view's.
        assertEquals(100, out.getWidth());
        assertEquals(Color.GREEN, out.getPixel(15, 15));
        assertEquals(Color.GREEN, out.getPixel(24, 24));
        assertEquals(Color.GRAY, out.getPixel(27, 27));
        assertEquals(Color.RED, out.getPixel(72, 7));
        assertEquals(Color.RED, out.getPixel(88, 23));
        // Picture (92, 27) is view (184, 54), just past the red sticker's bottom-right corner
        // where its rotate handle sits.
        assertEquals(Color.GRAY, out.getPixel(92, 27));
        // View (4, 4), beside the green sticker's top-left corner, where its delete handle sits.
        assertEquals(Color.GRAY, out.getPixel(2, 2));   // no delete handle
        assertEquals(Color.GRAY, out.getPixel(90, 90));
        // the text, left-aligned at view x 10 and centred on view y 100, lands at half size
        int blue = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                if (out.getPixel(x, y) == Color.BLUE) {
                    blue++;
                    // x >= 5 is the text's left edge at view x 10 halved; the band 30..70 around
                    // picture y 50 leaves room for glyph height.
                    assertTrue(x >= 5 && y > 30 && y < 70);
                }
            }
        }
        // More than 50 blue pixels rules out a stray pixel passing for the text.
        assertTrue(blue > 50);
        // The save leaves the bank empty, so the baked stickers are not drawn again over the new
        // picture.
        assertTrue(view.getBank().isEmpty());
    }

    @Test
    public void textStickerFollowsHalfPixelDragsAndItsHandleNearTheCentre() {
        MixView view = layOut(new MixView(RuntimeEnvironment.getApplication()));
        TextStickerOptionBean text = new TextStickerOptionBean();
        text.setContent("HH");
        view.addTextBean(text);
        TextStickerItem item = (TextStickerItem) view.getBank().get(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        float x = item.getHelperBox().centerX();
        float y = item.getHelperBox().centerY();
        for (int i = 0; i < 4; i++) {
            // Four half-pixel moves must add up to 2; rounding each step to whole pixels would
            // fail the check below.
            item.updatePos(0.5f, 0);
        }
        view.draw(canvas);
        assertEquals(x + 2, item.getHelperBox().centerX(), 0.01f);

        x += 2;
        // The pull goes from 60 pixels off the centre on each axis to 1 pixel off, a 60-fold drop
        // in distance, yet the scale must stay at or above 0.15.
        item.updateRotateAndScale(x + 60, y + 60, x + 1, y + 1); // rotate handle pulled almost onto the centre
        assertTrue(item.getScale() >= 0.15f);
        // The end point is the centre itself, a zero-length vector with no defined angle, and the
        // rotation must still be a number.
        item.updateRotateAndScale(x + 1, y + 1, x, y);           // and onto it
        assertFalse(Float.isNaN(item.getRotate()));
    }
}
