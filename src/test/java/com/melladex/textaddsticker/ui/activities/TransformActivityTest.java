/*
 * Runs one user's path end to end: Home's text row opens TransformActivity, words are typed, each
 * of the six toolbar dialogs changes the text box, and the box is saved. The fields `screen`,
 * `box` and `drawn` are set by the test and shared with the helpers. `boxNow` draws the screen and
 * returns the box's cache bitmap, and `changed` asserts that this bitmap differs from `drawn` and
 * then makes it the new baseline. So every step is checked against the one before it, not against
 * the first drawing. After saving, the written PNG must match the cache bitmap pixel for pixel,
 * and the newest history record must point to it.
 */
package com.melladex.textaddsticker.ui.activities;

import static com.melladex.textaddsticker.ui.JobRun.await;
import static com.melladex.textaddsticker.ui.JobRun.awaitStarted;
import static com.melladex.textaddsticker.ui.JobRun.idle;
import static com.melladex.textaddsticker.ui.JobRun.item;
import static com.melladex.textaddsticker.ui.JobRun.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.ui.JobRun;
import com.melladex.textaddsticker.bean.ImageRecordBean;
import com.melladex.textaddsticker.dao.ImageRecordDao;
import com.melladex.textaddsticker.views.TransformView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

/** J6: Home's text row, words typed, each of the six toolbar dialogs changing the box, saved as a PNG of the box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransformActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final JobRun run = new JobRun();
    private TransformActivity screen;
    private TransformView box;
    /**
     * Holds the last box drawing checked. It is the baseline for `changed` and must be set before
     * the first call.
     */
    private Bitmap drawn;

    @Test
    public void typedWordsStyledByEachDialogAreSavedAsThePictureOfTheBox() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rl_activity_home_text).performClick();
        // The intent the tap started is handed to `open`, and its result is cast to the editing
        // screen.
        screen = (TransformActivity) open(awaitStarted(), TransformActivity.class);
        box = screen.findViewById(R.id.view_activity_transform);
        // `screen` and `box` must be assigned before this call, because `boxNow` uses both.
        drawn = boxNow();
        ((EditText) screen.findViewById(R.id.edit_activity_transform)).setText("Hello\nworld");
        assertEquals("Hello\nworld", box.getTransformBean().getText());
        // Passes only if the typed text redrew the box, and it then stores the new drawing as the
        // baseline.
        changed();

        View colors = tool(0, "transform_color").findViewById(R.id.recycler_transform_color);
        item(colors, 3).performClick();
        changed();
        // the "more" swatch: the colour picker's custom colour, which closes the sheet
        item(colors, 0).performClick();
        // Only the dialog shown last is taken, so this must come straight after the tap on the
        // "more" swatch.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_dialog_color_picker_custom).performClick();
        ((EditText) picker.findViewById(R.id.tv_dialog_color_picker)).setText("0000FF");
        picker.findViewById(R.id.img_dialog_color_picker_save).performClick();
        // The hex `0000FF` must come out fully opaque, because `Color.BLUE` is 0xFF0000FF.
        assertEquals(Color.BLUE, box.getTransformBean().getTextColor());
        changed();
        drag(tool(1, "transform_size").findViewById(R.id.sb_transform_size), 0.5f);
        // Half the track must give a text size of 50, within 1.
        assertEquals(50f, box.getTransformBean().getTextSize(), 1f);
        changed();
        drag(tool(2, "transform_alpha").findViewById(R.id.sb_transform_back_alpha), 0.5f);
        changed();
        drag(tool(3, "transform_padding").findViewById(R.id.sb_transform_padding_left), 0.5f);
        // Left padding widens the box, so the new cache bitmap is wider than the one before it.
        assertTrue(boxNow().getWidth() > drawn.getWidth());
        changed();
        View fonts = tool(4, "transform_typeface").findViewById(R.id.recycler_transform_typeface);
        // The font list gets its adapter later, so the test polls rather than reading it at once.
        await(() -> ((RecyclerView) fonts).getAdapter() != null);
        fontRow(fonts, "DejaVuSerif").performClick();
        // The typeface is applied asynchronously. This waits for the redraw, and `changed` then
        // asserts it and moves the baseline.
        await(() -> !boxNow().sameAs(drawn));
        changed();
        View back = tool(5, "transform_back");
        item(back.findViewById(R.id.recycler_transform_back_color), 5).performClick();
        changed();
        ((TabLayout) back.findViewById(R.id.tab_transform_back)).getTabAt(1).select();
        // Tab 1 swaps the back colour list for the gradient list, and its third row sets a
        // gradient on the bean.
        item(back.findViewById(R.id.recycler_transform_back_gradient), 2).performClick();
        assertTrue(box.getTransformBean().getGradient() != null);
        changed();

        // The storage permissions are granted before the save tap, so saving goes ahead without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.rl_activity_transform_save).performClick();
        Intent shown = awaitStarted();
        // The "path" extra is a content URI string, read back below through the content resolver.
        String path = shown.getStringExtra("path");
        Bitmap saved;
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(path))) {
            byte[] png = in.readAllBytes();
            // A PNG file's bytes 1 to 3 spell "PNG", because byte 0 of the signature is 0x89.
            assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
            saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        }
        // `sameAs` compares size, config and every pixel, so the saved file must be a lossless
        // copy of the box's cache bitmap.
        assertTrue(saved.sameAs(box.getCacheBitmap()));
        // Record 0 is taken as the newest, which is this save.
        ImageRecordBean record = ImageRecordDao.INSTANCE.getAllRecord().get(0);
        assertEquals("文字转图片", record.getType());
        assertEquals(path, record.getPath());
        // Passes the started intent to `open` with the result screen's class.
        open(shown, CommonImageActivity.class);
    }

    /** The screen drawn as the device draws a frame, then the box it holds. */
    private Bitmap boxNow() {
        View root = screen.getWindow().getDecorView();
        // Drawing the whole decor view into a throwaway bitmap runs the draw pass that refreshes
        // the box's cache bitmap. The throwaway itself is never read.
        root.draw(new android.graphics.Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return box.getCacheBitmap();
    }

    /** The box as drawn now differs from the last one. */
    private void changed() {
        Bitmap now = boxNow();
        // Fails when a step left the box drawn exactly as before.
        assertFalse(now.sameAs(drawn));
        drawn = now;
    }

    /** Taps the toolbar's entry, returning the view of the dialog it opens. */
    private View tool(int position, String tag) throws InterruptedException {
        item(screen.findViewById(R.id.recycler_activity_transform_toolbar), position).performClick();
        // Idling runs the pending fragment transaction, so `findFragmentByTag` can find the
        // dialog.
        idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        // Waits until the dialog is laid out, because `drag` places its touch using the bar's
        // width.
        await(() -> dialog.getView() != null && dialog.getView().getWidth() > 0);
        return dialog.getView();
    }

    private static View fontRow(View list, String name) {
        RecyclerView recycler = (RecyclerView) list;
        // Only rows attached now are scanned, not every adapter position, so the wanted font must
        // be on screen.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            TextView label = row.findViewById(R.id.tv_item_text_sticker_typeface_name);
            // Returns the row's clickable child, not the row itself.
            if (label != null && name.contentEquals(label.getText())) return row.findViewById(R.id.rl_item_text_sticker_typeface);
        }
        // Fails the test with the font's name when no attached row shows it.
        throw new AssertionError("no font " + name);
    }

    /** A finger put down on the bar at that fraction of its track and lifted. */
    private static void drag(View view, float fraction) {
        SeekBar bar = (SeekBar) view;
        // Example: with padding 16 on each side and width 216, the track is 184 wide, so 0.5 gives
        // x = 16 + 92 = 108.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart and at the bar's vertical centre, so the bar
        // jumps to that spot and its listeners see the change.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }
}
