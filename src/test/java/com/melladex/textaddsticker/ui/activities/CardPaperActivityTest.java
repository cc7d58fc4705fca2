/*
 * Runs the card-paper flow end to end under Robolectric with native graphics. Home's card row
 * opens a size dialog, and the confirmed choice becomes a CardPaperActivity start intent carrying
 * width and height extras. The test fills a 200 by 100 card first with a solid colour and then
 * with a gradient. Each fill goes through save(), which checks the history record and the
 * MediaStore row, then decodes the PNG bytes for pixel checks. confirm() is the shared step that
 * opens and confirms the dialog; size() also waits for the started activity, so confirm() alone is
 * used where no screen should open.
 */
package com.melladex.textaddsticker.ui.activities;

import static com.melladex.textaddsticker.ui.JobRun.assertNear;
import static com.melladex.textaddsticker.ui.JobRun.await;
import static com.melladex.textaddsticker.ui.JobRun.awaitStarted;
import static com.melladex.textaddsticker.ui.JobRun.idle;
import static com.melladex.textaddsticker.ui.JobRun.item;
import static com.melladex.textaddsticker.ui.JobRun.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.ui.JobRun;
import com.melladex.textaddsticker.bean.ImageRecordBean;
import com.melladex.textaddsticker.dao.ImageRecordDao;
import com.melladex.textaddsticker.views.CardPaperView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/** J8: Home's card row, the size dialog's presets and a custom size, a colour and a gradient saved as PNGs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardPaperActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final JobRun run = new JobRun();
    /**
     * Set at the start of the test; confirm() reads it, so the helpers can only run after the home
     * activity is built.
     */
    private HomeActivity home;

    @Test
    public void chosenSizeFilledWithAColourThenAGradientIsSavedAsPng() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Presets type nothing, so typed is null. The vertical option must give 1080 by 1920 and
        // the horizontal one the swapped pair.
        assertSize(size(R.id.rb_dialog_card_pager_vertical, null), 1080, 1920);
        assertSize(size(R.id.rb_dialog_card_pager_horizontal, null), 1920, 1080);
        Intent custom = size(R.id.rb_dialog_card_pager_custom, new String[]{"200", "100"});
        assertSize(custom, 200, 100);

        CardPaperActivity screen = (CardPaperActivity) open(custom, CardPaperActivity.class);
        // Taps adapter position 3 of the colour list. The checks below only need its colour to
        // differ from white and to fill the card evenly.
        item(screen.findViewById(R.id.recycler_card_color), 3).performClick();
        Bitmap plain = save(screen);
        assertEquals(200, plain.getWidth());
        assertEquals(100, plain.getHeight());
        // Opposite corners (0, 0) and (199, 99) of the 200 by 100 picture must match, which shows
        // a single flat fill.
        int colour = plain.getPixel(0, 0);
        assertTrue(colour != Color.WHITE && colour == plain.getPixel(199, 99));

        ((TabLayout) screen.findViewById(R.id.tab_card_paper)).getTabAt(1).select();
        item(screen.findViewById(R.id.recycler_card_gradient), 1).performClick();
        Bitmap gradient = save(screen);
        assertEquals(200, gradient.getWidth());
        // the gradient runs top to bottom: rows differ, columns don't
        assertTrue(gradient.getPixel(100, 0) != gradient.getPixel(100, 99));
        assertEquals(gradient.getPixel(0, 50), gradient.getPixel(199, 50));

        // a new paper size after the card is drawn spreads the gradient over the resized card: a quarter down, the
        // saved picture's colour
        CardPaperView paper = screen.findViewById(R.id.view_activity_paper);
        // The offscreen bitmap is sized to the view as laid out now and reused after the resize,
        // so both draws land in the same pixel area.
        Bitmap shown = Bitmap.createBitmap(paper.getWidth(), paper.getHeight(), Bitmap.Config.ARGB_8888);
        paper.draw(new Canvas(shown));
        paper.setSize(new Size(1000, 100));
        // Idling lets the view handle the new size before it is drawn again.
        idle();
        paper.draw(new Canvas(shown));
        // Pixels equal to 0xFFF2F2F2 are skipped inward from both ends of the middle column,
        // leaving top and bottom on the card's first and last rows.
        int x = shown.getWidth() / 2, top = 0, bottom = shown.getHeight() - 1;
        while (shown.getPixel(x, top) == 0xFFF2F2F2) top++;
        while (shown.getPixel(x, bottom) == 0xFFF2F2F2) bottom--;
        // Row 25 is a quarter of the way down the saved 100-row picture. The drawn card is sampled
        // at the same fraction of its height, and assertNear allows small colour drift from
        // scaling.
        assertNear(gradient.getPixel(100, 25), shown.getPixel(x, top + (bottom - top) / 4));

        // sizes too long to be numbers are refused like empty ones
        confirm(R.id.rb_dialog_card_pager_custom, new String[]{"99999999999", "99999999999"});
        assertEquals("请输入合理尺寸", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Confirms the option and returns the intent of the activity that starts as a result, as
     * awaitStarted() reports it.
     */
    private Intent size(int option, String[] typed) throws InterruptedException {
        confirm(option, typed);
        return awaitStarted();
    }

    /** Opens the size dialog from Home, picks the option (typing width and height if given) and confirms. */
    private void confirm(int option, String[] typed) throws InterruptedException {
        home.findViewById(R.id.rl_home_card).performClick();
        idle();
        // The dialog is looked up by its "card_paper" tag after idling; its view can appear later,
        // so await polls until it exists.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("card_paper");
        await(() -> dialog.getView() != null);
        View view = dialog.getView();
        view.findViewById(option).performClick();
        // typed[0] becomes the width and typed[1] the height. They are entered after the option is
        // clicked and before confirming.
        if (typed != null) {
            ((EditText) view.findViewById(R.id.edit_dialog_card_pager_width)).setText(typed[0]);
            ((EditText) view.findViewById(R.id.edit_dialog_card_pager_height)).setText(typed[1]);
        }
        view.findViewById(R.id.tv_dialog_card_pager_confirm).performClick();
    }

    /**
     * A missing extra reads as 0, so any nonzero expectation fails if the dialog left a dimension
     * out.
     */
    private static void assertSize(Intent intent, int width, int height) {
        assertEquals(CardPaperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(width, intent.getIntExtra("width", 0));
        assertEquals(height, intent.getIntExtra("height", 0));
    }

    /** Taps save; checks the record and the gallery row, opens the result screen, and gives the picture. */
    private Bitmap save(CardPaperActivity screen) throws Exception {
        screen.findViewById(R.id.tv_card_paper_save).performClick();
        Intent shown = awaitStarted();
        String path = shown.getStringExtra("path");
        // The first entry of getAllRecord() is expected to be the save just made. Its path must be
        // the same URI string that the result intent carries.
        ImageRecordBean record = ImageRecordDao.INSTANCE.getAllRecord().get(0);
        assertEquals("卡纸", record.getType());
        assertEquals(path, record.getPath());
        // The path is a content URI. Its row must report a PNG MIME type and a display name made
        // only of digits followed by .png.
        try (Cursor row = app.getContentResolver().query(Uri.parse(path),
                new String[]{MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("image/png", row.getString(0));
            assertTrue(row.getString(1), row.getString(1).matches("\\d+\\.png"));
        }
        open(shown, CommonImageActivity.class);
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(path))) {
            byte[] png = in.readAllBytes();
            // In a PNG file, bytes 1 to 3 are the ASCII letters after the leading signature byte,
            // so this confirms the format before decoding.
            assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        }
    }
}
