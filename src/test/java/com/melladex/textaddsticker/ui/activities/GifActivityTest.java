/*
 * Builds an animated text GIF from Home's GIF row. navi() taps an entry of GifActivity's bottom
 * bar and returns the view of the tagged dialog it opens. Each dialog is checked through the
 * GifTextBean held by the preview GifView. Text, alignment and colour, background colour,
 * transition, duration, frame rate and looping are set in that order. Saving must then give a
 * GIF89a file whose frame count, first-frame size and corner colour follow from those settings,
 * plus a history record and a result screen showing a GifDrawable. page() switches a dialog's tab
 * and drag() sets a seek bar by touch.
 */
package com.melladex.textaddsticker.ui.activities;

import static com.melladex.textaddsticker.ui.JobRun.assertNear;
import static com.melladex.textaddsticker.ui.JobRun.await;
import static com.melladex.textaddsticker.ui.JobRun.awaitStarted;
import static com.melladex.textaddsticker.ui.JobRun.idle;
import static com.melladex.textaddsticker.ui.JobRun.item;
import static com.melladex.textaddsticker.ui.JobRun.open;
import static com.melladex.textaddsticker.viewmodel.GifViewModelTest.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.material.tabs.TabLayout;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.ui.JobRun;
import com.melladex.textaddsticker.bean.GifTextBean;
import com.melladex.textaddsticker.bean.ImageRecordBean;
import com.melladex.textaddsticker.dao.ImageRecordDao;
import com.melladex.textaddsticker.views.GifView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.time.Duration;

/** J7: Home's GIF row, words and the text, background and animation dialogs, saved as an animated GIF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final JobRun run = new JobRun();
    /**
     * Set once GifActivity opens; navi() reads it, so it is only valid after that point.
     */
    private GifActivity screen;

    @Test
    public void wordsStyledByTheDialogsAreSavedAsAnAnimatedGif() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rl_home_gif).performClick();
        screen = (GifActivity) open(awaitStarted(), GifActivity.class);
        GifView preview = screen.findViewById(R.id.view_activity_gif);
        // The same bean object is read after every dialog step, so each check sees the dialogs'
        // changes through it.
        GifTextBean bean = preview.getMGifTextBean();

        // Entry 0 opens the text input dialog tagged "edit", and its ok button applies the typed
        // words.
        View input = navi(0, "edit");
        ((EditText) input.findViewById(R.id.edit_text_input)).setText("Hi GIF");
        input.findViewById(R.id.img_ext_input_ok).performClick();
        assertEquals("Hi GIF", bean.getTextBean().getText());

        View text = navi(1, "gif_text");
        text.findViewById(R.id.rl_text_style_left).performClick();
        assertEquals(android.view.Gravity.LEFT, bean.getTextBean().getGravity());
        // The text dialog's colour list sits on its second tab.
        page(text, 1);
        item(text.findViewById(R.id.recycler_gif_text_color), 3).performClick();
        int textColor = bean.getTextBean().getTextColor();
        assertTrue(textColor != Color.WHITE);

        View back = navi(2, "gif_back");
        // The background colour is read before the tap so that a change can be detected.
        int defaultBack = bean.getBackBean().getColor();
        item(back.findViewById(R.id.recycler_gif_back_color), 4).performClick();
        int backColor = bean.getBackBean().getColor();
        assertTrue(backColor != defaultBack);

        View animation = navi(3, "gif_animation");
        Object defaultConvert = bean.getConvert();
        item(animation.findViewById(R.id.recycler_animation_convert), 2).performClick();
        // assertNotSame compares identity, so any new transition object passes, even one equal to
        // the old.
        assertNotSame(defaultConvert, bean.getConvert());
        page(animation, 1);
        // The duration bar runs 10 to 1000 and is set to 220, which the bean must hold as about
        // 2200 ms. The frame-rate bar runs 1 to 30 and is set to 5.
        drag(animation.findViewById(R.id.sb_animation_property_duration), 10, 1000, 220);
        drag(animation.findViewById(R.id.sb_animation_property_fps), 1, 30, 5);
        // The switch turns looping on, and both the bean and the preview must report it.
        animation.findViewById(R.id.switch_animation_property).performClick();
        assertEquals(2200, bean.getDuration(), 50); // a finger hits the bar's steps only so closely
        assertEquals(5, bean.getFps());
        assertTrue(bean.getLoop_animation() && preview.getLoop_animation());
        // past the 2.2 s the looping preview starts over rather than holding its last frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(preview.getAnimation_play_time() < bean.getDuration());

        screen.findViewById(R.id.rl_activity_gif_save).performClick();
        Intent shown = awaitStarted();
        assertEquals(1, shown.getIntExtra("type", 0));
        String path = shown.getStringExtra("path");
        byte[] gif;
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(path))) {
            gif = in.readAllBytes();
        }
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        // whole seconds of the 2.2 s at 5 fps: frames at 0, 200, ..., 2000 ms
        assertEquals(2 * 5 + 1, frames(gif));
        Bitmap first = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        // The first frame must be 300 by 60 pixels.
        assertEquals(300, first.getWidth());
        assertEquals(60, first.getHeight());
        // Pixel (1, 1) must lie near the chosen background colour. assertNear is used because GIF
        // stores colours through a limited palette.
        assertNear(backColor, first.getPixel(1, 1));
        ImageRecordBean record = ImageRecordDao.INSTANCE.getAllRecord().get(0);
        assertEquals("文字GIF", record.getType());
        assertEquals(path, record.getPath());
        ImageView result = open(shown, CommonImageActivity.class).findViewById(R.id.img_activity_common_image);
        // Polls until the result screen's image view holds Glide's GifDrawable, which shows the
        // file loaded as an animation.
        await(() -> result.getDrawable() instanceof GifDrawable);
    }

    /** Taps the bottom bar's entry, returning the view of the dialog it opens. */
    private View navi(int position, String tag) throws InterruptedException {
        item(screen.findViewById(R.id.recycler_activity_gif), position).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        // Also waits for a nonzero width, because drag() places its touch using the laid-out width
        // of views in the dialog.
        await(() -> dialog.getView() != null && dialog.getView().getWidth() > 0);
        return dialog.getView();
    }

    private static void page(View dialog, int tab) {
        ((TabLayout) dialog.findViewById(R.id.tab_dialog_gif)).getTabAt(tab).select();
        idle();
    }

    /** A finger put down on the bar where it gives that value, and lifted. */
    private static void drag(View view, int min, int max, int value) {
        // Track width excludes padding. Then x = paddingLeft + track * (value - min) / (max -
        // min): 5 frames per second on a 1 to 30 bar lands 4/29 of the way along.
        float track = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float x = view.getPaddingLeft() + track * (value - min) / (max - min);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same x, 50 ms apart, at the bar's vertical centre, so no move event
        // occurs between them.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }
}
