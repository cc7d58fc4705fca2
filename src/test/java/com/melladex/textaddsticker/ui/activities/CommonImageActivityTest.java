/*
 * Makes one 64 by 48 card from Home, saves it, and exercises the result screen that opens. The
 * toolbar dialog's info entry must show the picture's name, location, date and size, and its share
 * entry must send the saved URI. The prompt shown on Back differs between the first and the second
 * result screen, so the card screen is kept to save a second time. scan() writes the decoded width
 * and height into the picture's MediaStore row before the info screen reads it. dialog() idles and
 * waits for a tagged DialogFragment's view, and text() reads a TextView's string.
 */
package com.melladex.textaddsticker.ui.activities;

import static com.melladex.textaddsticker.ui.JobRun.await;
import static com.melladex.textaddsticker.ui.JobRun.awaitStarted;
import static com.melladex.textaddsticker.ui.JobRun.idle;
import static com.melladex.textaddsticker.ui.JobRun.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.ui.JobRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

/** J9: the result screen after a save (a card made from Home): info, share, and the prompts on Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final JobRun run = new JobRun();

    @Test
    public void infoShareAndThePromptsOnBack() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rl_home_card).performClick();
        View size = dialog(home, "card_paper");
        size.findViewById(R.id.rb_dialog_card_pager_custom).performClick();
        ((EditText) size.findViewById(R.id.edit_dialog_card_pager_width)).setText("64");
        ((EditText) size.findViewById(R.id.edit_dialog_card_pager_height)).setText("48");
        size.findViewById(R.id.tv_dialog_card_pager_confirm).performClick();
        CardPaperActivity card = (CardPaperActivity) open(awaitStarted(), CardPaperActivity.class);
        card.findViewById(R.id.tv_card_paper_save).performClick();
        CommonImageActivity result = (CommonImageActivity) open(awaitStarted(), CommonImageActivity.class);
        // The result screen's path is the saved picture's URI string. It is used both to fill the
        // row in scan() and to check the shared stream.
        String path = result.getPath();
        // Runs before the info screen opens, so its size line can read 64 and 48 from the row.
        scan(Uri.parse(path));

        result.findViewById(R.id.img_common_image_menu).performClick();
        // The menu tap adds the dialog tagged "toolbar"; its info entry starts InfoActivity.
        dialog(result, "toolbar").findViewById(R.id.tv_dialog_toolbar_info).performClick();
        InfoActivity info = (InfoActivity) open(awaitStarted(), InfoActivity.class);
        assertTrue(text(info, R.id.tv_activity_info_name).matches("\\d+\\.png"));
        // The address must be an absolute path through a DCIM directory ending in .png. The date
        // must have the year-month-day hour:minute:second shape.
        assertTrue(text(info, R.id.tv_activity_info_address).matches("/.*/DCIM/.*\\.png"));
        assertTrue(text(info, R.id.tv_activity_info_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("64 * 48", text(info, R.id.tv_activity_info_size));

        // The menu is tapped again to get a toolbar dialog for the share entry.
        result.findViewById(R.id.img_common_image_menu).performClick();
        dialog(result, "toolbar").findViewById(R.id.tv_dialog_toolbar_share).performClick();
        Intent chooser = awaitStarted();
        // Sharing wraps a SEND intent in a chooser. The wrapped intent's stream extra must equal
        // the saved URI.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(path), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the first result ever shown: Back asks for a rating; its 吐槽 opens the feedback screen
        result.onBackPressed();
        dialog(result, "comment").findViewById(R.id.tv_dialog_comment_negative).performClick();
        assertEquals(FeedbackActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // A second Back, after the rating prompt was answered, finishes the screen with no further
        // dialog.
        result.onBackPressed();
        assertTrue(result.isFinishing());

        // the second: Back recommends the app, its confirm shares the text
        card.findViewById(R.id.tv_card_paper_save).performClick();
        CommonImageActivity second = (CommonImageActivity) open(awaitStarted(), CommonImageActivity.class);
        second.onBackPressed();
        dialog(second, "recommend").findViewById(R.id.tv_dialog_recommend_confirm).performClick();
        Intent recommend = awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, recommend.getAction());
        Intent text = recommend.getParcelableExtra(Intent.EXTRA_INTENT);
        // The recommendation is shared as plain text through a chooser, and its text must start
        // with the expected sentence.
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("我发现一个好用的图片编辑软件"));
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    /** The device's media scanner: the row gets the size of the picture written into it. */
    private void scan(Uri uri) throws Exception {
        // inJustDecodeBounds makes decodeStream read only the header, filling outWidth and
        // outHeight without decoding pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        ContentValues size = new ContentValues();
        size.put(MediaStore.Images.Media.WIDTH, bounds.outWidth);
        size.put(MediaStore.Images.Media.HEIGHT, bounds.outHeight);
        // Exactly one row must change, which confirms the URI names an existing gallery row.
        assertEquals(1, app.getContentResolver().update(uri, size, null, null));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View dialog(FragmentActivity activity, String tag) throws InterruptedException {
        // Idling first lets the pending fragment transaction commit, so the tag lookup can find
        // the dialog; await then polls until its view exists.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        await(() -> dialog.getView() != null);
        return dialog.getView();
    }
}
