package com.melladex.textaddsticker.ui.edit;

import static com.melladex.textaddsticker.ui.JobRun.assertNear;
import static com.melladex.textaddsticker.ui.JobRun.await;
import static com.melladex.textaddsticker.ui.JobRun.idle;
import static com.melladex.textaddsticker.ui.JobRun.media;
import static com.melladex.textaddsticker.ui.JobRun.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrato.gifmaker.sticker.StickerView;
import com.evrato.gifmaker.sticker.bean.BubbleBean;
import com.google.android.material.tabs.TabLayout;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.ui.JobRun;
import com.melladex.textaddsticker.dialog.EditCancelDialog;
import com.melladex.textaddsticker.dialog.TextInputDialog;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.melladex.textaddsticker.bean.ImageRecordBean;
import com.melladex.textaddsticker.dao.ImageRecordDao;
import com.melladex.textaddsticker.model.graffiti.HandPaintView;
import com.melladex.textaddsticker.model.process.ProcessChain;
import com.melladex.textaddsticker.model.text.SpecialEffectHelper;
import com.melladex.textaddsticker.model.text.SpecialEffectView;
import com.melladex.textaddsticker.model.text.TextDataManager;
import com.melladex.textaddsticker.ui.activities.CommonImageActivity;
import com.melladex.textaddsticker.ui.activities.EditActivity;
import com.melladex.textaddsticker.ui.activities.FilterListActivity;
import com.melladex.textaddsticker.ui.activities.HomeActivity;
import com.melladex.textaddsticker.ui.activities.ParamsActivity;
import com.melladex.textaddsticker.ui.activities.StickerDownloadActivity;
import com.melladex.textaddsticker.ui.adapters.NetStickerAdapter;
import com.melladex.textaddsticker.ui.activities.TypefaceWebActivity;
import com.melladex.textaddsticker.ui.fragments.CropFragment;
import com.melladex.textaddsticker.ui.fragments.FilterFragment;
import com.melladex.textaddsticker.ui.fragments.GraffitiFragment;
import com.melladex.textaddsticker.ui.fragments.ImageStickerFragment;
import com.melladex.textaddsticker.ui.fragments.TextFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The photo editor's jobs (J2, J2b, J3) as a user runs them: Home's image row, the permission, the picker answered
 * with a picture made here, then EditActivity's own views, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final JobRun run = new JobRun();
    private HttpServer web;
    /** The editor openEditor started, for its lifecycle. */
    private ActivityController<EditActivity> editor;

    @Before
    public void start() {
        // a new process: the editor's singletons start empty
        ProcessChain.INSTANCE.getChain().clear();
        TextDataManager.INSTANCE.getBubbleBean().setValue(null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        if (web != null) web.stop(0);
    }

    @Test
    public void textBubble() {
        EditActivity edit = openEditor(picture(400, 300, Color.YELLOW));
        TextFragment text = openTool(edit, 0, TextFragment.class);
        StickerView stickers = edit.findViewById(R.id.sticker_activity_edit);
        assertEquals(1, stickers.getBank().size());
        BubbleBean bubble = (BubbleBean) stickers.getCurrentItem().getData();
        assertEquals("点击编辑文字", bubble.getContent());

        // the style, effect and sentence pages
        changes(stickers, () -> { page(text, 0); clickRow(text.requireView(), R.id.recycler_text_style, 1); });
        changes(stickers, () -> { page(text, 1); clickRow(text.requireView(), R.id.recycler_special_effect, 2); });
        // a row's view given another preset, as a list does with a view it reuses, draws that preset alone
        RecyclerView effects = text.requireView().findViewById(R.id.recycler_special_effect);
        effects.scrollToPosition(6);
        idle();
        for (int[] reuse : new int[][]{{6, 5}, {4, 3}}) { // shadow, then blur, to presets without them
            SpecialEffectView from = JobRun.item(effects, reuse[0]).findViewById(R.id.view_item_special_effect);
            from.setTextBean(SpecialEffectHelper.INSTANCE.getSpecialEffects().get(reuse[1]));
            assertTrue(shot(from).sameAs(shot(JobRun.item(effects, reuse[1]).findViewById(R.id.view_item_special_effect))));
        }
        changes(stickers, () -> { page(text, 2); clickRow(text.requireView(), R.id.recycler_text_template, 0); });
        assertFalse("点击编辑文字".equals(bubble.getContent()));

        // a tap on the bubble: TextInputDialog, the new words
        changes(stickers, () -> {
            RectF box = stickers.getCurrentItem().getHelperBox();
            tap(stickers, box.centerX(), box.centerY());
            TextInputDialog input = find(edit, TextInputDialog.class);
            ((EditText) input.requireView().findViewById(R.id.edit_text_input)).setText("New words");
            input.requireView().findViewById(R.id.img_ext_input_ok).performClick();
        });
        assertEquals("New words", bubble.getContent());

        // the property page: a font from the list (the server's answer listed with the app's own), the effects
        page(text, 3);
        View property = text.requireView();
        property.findViewById(R.id.rl_fragment_property_font).performClick();
        await(() -> shadowOf(app).getLatestPopupWindow() != null);
        View fonts = shadowOf(app).getLatestPopupWindow().getContentView();
        changes(stickers, () -> {
            clickRow(fonts, R.id.recycler_layout_font, 1, R.id.rl_item_text_sticker_typeface);
            await(() -> bubble.getFont() != null && bubble.getFont().getTypeface() != null);
        });
        changes(stickers, () -> {
            property.findViewById(R.id.switch_property_stroke).performClick();
            ((SeekBar) property.findViewById(R.id.sb_property_stroke_width)).setProgress(250);
        });
        assertEquals("2.5", ((TextView) property.findViewById(R.id.tv_property_stroke_width)).getText().toString());
        changes(stickers, () -> {
            property.findViewById(R.id.switch_property_shadow).performClick();
            ((SeekBar) property.findViewById(R.id.sb_property_shadow_dx)).setProgress(12);
        });
        changes(stickers, () -> {
            property.findViewById(R.id.switch_property_blurred).performClick();
            ((SeekBar) property.findViewById(R.id.sb_property_blurred_width)).setProgress(8);
        });
        changes(stickers, () -> ((EditText) property.findViewById(R.id.edit_fragment_property_text_size)).setText("40"));
        changes(stickers, () -> ((SeekBar) property.findViewById(R.id.sb_property_alpha)).setProgress(120));
        changes(stickers, () -> property.findViewById(R.id.rl_property_align_right).performClick());
        changes(stickers, () -> property.findViewById(R.id.rl_property_bold).performClick());
        assertEquals(40, bubble.getTextSize());
        assertEquals(2, bubble.getAlign());
        assertTrue(bubble.getTextBold());

        // the colour page, its preset row and its picker; the gradient page
        changes(stickers, () -> { page(text, 4); clickRow(text.requireView(), R.id.recycler_fragment_color, 3); });
        // the text's colour changed by an effect (pink, with a shadow): the colour page no longer marks that swatch
        changes(stickers, () -> { page(text, 1); clickRow(text.requireView(), R.id.recycler_special_effect, 6); });
        page(text, 4);
        View swatch = JobRun.item(text.requireView().findViewById(R.id.recycler_fragment_color), 3);
        assertEquals(View.GONE, swatch.findViewById(R.id.img_text_color_selected).getVisibility());
        changes(stickers, () -> {
            clickRow(text.requireView(), R.id.recycler_fragment_color, 0);
            Dialog picker = ShadowDialog.getLatestDialog();
            picker.findViewById(R.id.tv_dialog_color_picker_custom).performClick();
            ((EditText) picker.findViewById(R.id.tv_dialog_color_picker)).setText("0000FF");
            picker.findViewById(R.id.img_dialog_color_picker_save).performClick();
        });
        assertEquals(Color.BLUE, bubble.getTextColor());
        changes(stickers, () -> { page(text, 5); clickRow(text.requireView(), R.id.recycler_fragment_gradient, 2); });
        assertNotNull(bubble.getGradient());

        // the panel closed, then opened again by a long press on the bubble: the property page shows its shadow
        text.requireView().findViewById(R.id.img_fragment_text).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RectF bubbleBox = stickers.getCurrentItem().getHelperBox();
        long t = SystemClock.uptimeMillis();
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bubbleBox.centerX(), bubbleBox.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 600));
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, bubbleBox.centerX(), bubbleBox.centerY(), 0));
        TextFragment again = find(edit, TextFragment.class);
        page(again, 3);
        assertTrue(((Switch) again.requireView().findViewById(R.id.switch_property_shadow)).isChecked());
        assertEquals(View.VISIBLE, again.requireView().findViewById(R.id.ll_property_shadow_option).getVisibility());
    }

    @Test
    public void imageStickersReplaceDuplicateDeleteAndLeave() {
        EditActivity edit = openEditor(picture(400, 300, Color.YELLOW));
        StickerView stickers = edit.findViewById(R.id.sticker_activity_edit);
        ImageStickerFragment panel = openTool(edit, 2, ImageStickerFragment.class);
        View root = panel.requireView();
        TabLayout tabs = root.findViewById(R.id.tab_image_sticker);
        // emoji, cartoon, a local picture picked in the gallery
        changes(stickers, () -> clickRow(root, R.id.recycler_fragment_image_sticker, 0));
        changes(stickers, () -> {
            RecyclerView list = root.findViewById(R.id.recycler_fragment_image_sticker);
            RecyclerView.Adapter<?> emoji = list.getAdapter();
            tabs.getTabAt(1).view.performClick();
            await(() -> list.getAdapter() != emoji);
            clickRow(root, R.id.recycler_fragment_image_sticker, 1);
        });
        // the list's spacing is added once, not again for each tab's list
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.recycler_fragment_image_sticker)).getItemDecorationCount());
        changes(stickers, () -> {
            tabs.getTabAt(3).view.performClick();
            pick(picture(80, 80, Color.MAGENTA));
        });
        assertEquals(3, stickers.getBank().size());
        assertEquals(Color.MAGENTA, pixelAtCentre(stickers));

        // the selected sticker duplicated, then deleted by its corner handle
        View copy = edit.findViewById(R.id.tv_activity_edit_copy);
        assertEquals(View.VISIBLE, copy.getVisibility());
        copy.performClick();
        assertEquals(4, stickers.getBank().size());
        RectF delete = stickers.getCurrentItem().getRightTopRect();
        tap(stickers, delete.centerX(), delete.centerY());
        assertEquals(3, stickers.getBank().size());
        assertEquals(View.GONE, copy.getVisibility());

        // the photo replaced: the panel closed, the replace tab, a new pick
        root.findViewById(R.id.img_fragment_image_sticker_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        clickRow(edit.getWindow().getDecorView(), R.id.recycler_activity_edit, 1);
        pick(picture(300, 400, Color.CYAN));
        await(() -> edit.getBitmap().getPixel(10, 10) == Color.CYAN);
        assertEquals(300, edit.getBitmap().getWidth() * 400 / edit.getBitmap().getHeight());

        // leaving asks first
        edit.findViewById(R.id.img_activity_edit_return).performClick();
        idle();
        EditCancelDialog leave = find(edit, EditCancelDialog.class);
        leave.requireView().findViewById(R.id.tv_edit_cancel_certain).performClick();
        idle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void webSticker() throws Exception {
        EditActivity edit = openEditor(picture(400, 300, Color.YELLOW));
        StickerView stickers = edit.findViewById(R.id.sticker_activity_edit);
        View root = openTool(edit, 2, ImageStickerFragment.class).requireView();
        // once the emoji are shown, the web tab; its list starts with the search tile, which starts the search screen
        RecyclerView tiles = root.findViewById(R.id.recycler_fragment_image_sticker);
        await(() -> tiles.getAdapter() != null);
        ((TabLayout) root.findViewById(R.id.tab_image_sticker)).getTabAt(2).view.performClick();
        await(() -> tiles.getAdapter() instanceof NetStickerAdapter);
        clickRow(root, R.id.recycler_fragment_image_sticker, 0);
        ShadowActivity.IntentForResult search = shadowOf(edit).getNextStartedActivityForResult();
        assertNotNull("the search tile started nothing", search);
        assertEquals(StickerDownloadActivity.class.getName(), search.intent.getComponent().getClassName());
        editor.pause();
        StickerDownloadActivity web = Robolectric.buildActivity(StickerDownloadActivity.class, search.intent).setup().get();
        // words with signs that a query uses: searched as typed
        WebView page = web.findViewById(R.id.web_sticker_download);
        ((EditText) web.findViewById(R.id.edit_sticker_download_search)).setText("cat & dog #1");
        web.findViewById(R.id.tv_sticker_download_cancel).performClick();
        assertEquals("https://cn.bing.com/images/search?q=cat%20%26%20dog%20%231", shadowOf(page).getLastLoadedUrl());

        // the page's long press on an image the local server sends, the save confirmed
        String image = serve("/sticker.png", png(picture(60, 60, Color.GREEN)));
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // the WebView's own long press is Chromium's (the device's part): its listener is called as it would be
        assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(web::isFinishing);
        Intent saved = shadowOf(web).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        File file = new File(saved.getStringExtra("path"));
        assertEquals("net_sticker", file.getParentFile().getName());
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(file.getPath()).getPixel(30, 30));

        // handed back to the panel: the sticker is on the picture
        changes(stickers, () -> shadowOf(edit).receiveResult(search.intent, Activity.RESULT_OK, saved));
        assertEquals(Color.GREEN, pixelAtCentre(stickers));

        // back in the editor, the web tab lists it after the search tile
        editor.resume();
        await(() -> tiles.getAdapter().getItemCount() == 2);
        clickRow(root, R.id.recycler_fragment_image_sticker, 1);
        assertEquals(2, stickers.getBank().size());
    }

    @Test
    public void cropToARatio() throws Exception {
        EditActivity edit = openEditor(picture(400, 300, Color.YELLOW));
        assertEquals(1000, edit.getBitmap().getWidth());
        // 4:3, the photo's own shape: the whole photo kept
        CropFragment crop = openTool(edit, 3, CropFragment.class);
        clickRow(crop.requireView(), R.id.recycler_fragment_clip, 9);
        crop.requireView().findViewById(R.id.img_fragment_clip_ok).performClick();
        await(() -> ProcessChain.INSTANCE.getChain().size() == 1);
        assertEquals(1000, edit.getBitmap().getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        crop = openTool(edit, 3, CropFragment.class);
        clickRow(crop.requireView(), R.id.recycler_fragment_clip, 1); // 1:1
        crop.requireView().findViewById(R.id.img_fragment_clip_ok).performClick();
        await(() -> edit.getBitmap().getWidth() < 1000);
        assertEquals(750, edit.getBitmap().getHeight());
        assertTrue(Math.abs(edit.getBitmap().getWidth() - 750) <= 1);
        assertEquals(2, ProcessChain.INSTANCE.getChain().size());

        // the photo replaced: the crop was the old photo's, so the new one is saved whole, its left stripe kept
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        clickRow(edit.getWindow().getDecorView(), R.id.recycler_activity_edit, 1);
        Bitmap striped = picture(400, 300, Color.CYAN);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(striped).drawRect(0, 0, 40, 300, green);
        pick(striped);
        await(() -> edit.getBitmap().getPixel(5, 5) == Color.GREEN);
        open(edit, R.id.img_activity_edit_save, ParamsActivity.class).findViewById(R.id.tv_activity_params_save).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Uri uri = Uri.parse(shadowOf(app).getNextStartedActivity().getStringExtra("path"));
        Bitmap saved;
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(300, saved.getHeight());
        assertNear(Color.GREEN, saved.getPixel(5, 150));
    }

    @Test
    public void filters() {
        EditActivity edit = openEditor(picture(400, 300, Color.YELLOW));
        // a PhotoProcessing filter from the row (复古, sepia), kept
        View panel = openTool(edit, 4, FilterFragment.class).requireView();
        clickRow(panel, R.id.recylcer_fragment_filter_list, 5);
        // sepia turns pure yellow's missing blue into a warm cream
        await(() -> Color.blue(edit.getBitmap().getPixel(5, 5)) > 150);
        panel.findViewById(R.id.img_fragment_filter_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, ProcessChain.INSTANCE.getChain().size());

        // next time: FilterListActivity's pick (黑白) handed back, then the recent row's filter
        FilterFragment filter = openTool(edit, 4, FilterFragment.class);
        filter.requireView().findViewById(R.id.rl_filter_more).performClick();
        ShadowActivity.IntentForResult more = shadowOf(edit).getNextStartedActivityForResult();
        FilterListActivity list = Robolectric.buildActivity(FilterListActivity.class, more.intent).setup().get();
        clickRow(list.getWindow().getDecorView(), R.id.recycler_activity_filter_list, 2);
        assertTrue(list.isFinishing());
        shadowOf(edit).receiveResult(more.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        await(() -> isGrey(edit.getBitmap().getPixel(5, 5)));
        clickRow(filter.requireView(), R.id.recycler_fragment_filter_recently, 0);
        await(() -> !isGrey(edit.getBitmap().getPixel(5, 5)));

        // a GPUImage filter: its strength bar shows and moves; the filtering itself needs OpenGL (the device's part).
        // The previews of the rows scrolled to render on the threads the first panel started.
        int threads = previewThreads();
        clickRow(filter.requireView(), R.id.recylcer_fragment_filter_list, 14);
        assertEquals(threads, previewThreads());
        SeekBar strength = filter.requireView().findViewById(R.id.seek_fragment_filter);
        assertEquals(View.VISIBLE, strength.getVisibility());
        strength.setProgress(80);
    }

    @Test
    public void doodle() {
        EditActivity edit = openEditor(picture(400, 300, Color.WHITE));
        StickerView stickers = edit.findViewById(R.id.sticker_activity_edit);
        // ✓ with nothing drawn: no sticker, the panel closed
        openTool(edit, 5, GraffitiFragment.class).requireView().findViewById(R.id.img_fragment_graffiti_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, stickers.getBank().size());
        assertNull(edit.getCurrentOperate());

        View panel = openTool(edit, 5, GraffitiFragment.class).requireView();
        TabLayout tools = panel.findViewById(R.id.tab_fragment_paint_sticker);
        HandPaintView paper = edit.findViewById(R.id.graffiti_activity_edit);
        // an arrow whose finger never left its first point draws nothing, and ✓ adds no sticker
        tools.getTabAt(1).view.performClick();
        drag(paper, 50, 50, 50, 50);
        assertEquals(Color.TRANSPARENT, shot(paper).getPixel(50, 50));
        panel.findViewById(R.id.img_fragment_graffiti_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, stickers.getBank().size());

        panel = openTool(edit, 5, GraffitiFragment.class).requireView();
        tools = panel.findViewById(R.id.tab_fragment_paint_sticker);
        // a pink brush line, a green arrow, an eraser stroke across the line
        clickRow(panel, R.id.recycler_fragment_paint_sticker_color, 2);
        drag(paper, 20, 60, 200, 60);
        assertEquals(0xFFF05B9D, shot(paper).getPixel(100, 60));
        tools.getTabAt(1).view.performClick();
        drag(paper, 20, 150, 200, 150);
        assertEquals(0xFF1E953F, shot(paper).getPixel(100, 150));
        tools.getTabAt(2).view.performClick();
        drag(paper, 100, 30, 100, 90);
        assertEquals(Color.TRANSPARENT, shot(paper).getPixel(100, 60));
        // undo brings the line back, redo erases it again
        panel.findViewById(R.id.img_fragment_paint_sticker_back).performClick();
        assertEquals(0xFFF05B9D, shot(paper).getPixel(100, 60));
        panel.findViewById(R.id.img_fragment_paint_sticker_forward).performClick();
        assertEquals(Color.TRANSPARENT, shot(paper).getPixel(100, 60));

        // confirmed: the doodle is a sticker on the picture
        View drawn = panel;
        changes(stickers, () -> drawn.findViewById(R.id.img_fragment_graffiti_ok).performClick());
        assertEquals(1, stickers.getBank().size());
        assertFalse(paper.canBack());

        // the screen made again (the device turned) with the panel open: the system re-creates the panel
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        openTool(edit, 5, GraffitiFragment.class);
        editor.recreate();
        idle();
        assertNotNull(find(editor.get(), GraffitiFragment.class).getView());
    }

    @Test
    public void saveWithSizeFormatAndQuality() throws Exception {
        EditActivity edit = openEditor(picture(400, 300, Color.YELLOW));
        StickerView stickers = edit.findViewById(R.id.sticker_activity_edit);
        // a magenta picture as a sticker, moved up and left of the centre
        View panel = openTool(edit, 2, ImageStickerFragment.class).requireView();
        ((TabLayout) panel.findViewById(R.id.tab_image_sticker)).getTabAt(3).view.performClick();
        pick(picture(80, 80, Color.MAGENTA));
        panel.findViewById(R.id.img_fragment_image_sticker_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RectF box = stickers.getCurrentItem().getHelperBox();
        drag(stickers, box.centerX(), box.centerY(), box.centerX() - 60, box.centerY() - 40);
        // where its centre falls on the picture (shown fit-centre over the sticker view), as fractions of the picture
        float scale = Math.min(stickers.getWidth() / 1000f, stickers.getHeight() / 750f);
        float fx = (stickers.getCurrentItem().getHelperBox().centerX() - (stickers.getWidth() - 1000 * scale) / 2) / (1000 * scale);
        float fy = (stickers.getCurrentItem().getHelperBox().centerY() - (stickers.getHeight() - 750 * scale) / 2) / (750 * scale);

        String[] formats = {"PNG", "JPG", "WEBP"};
        for (int i = 0; i < 3; i++) {
            ParamsActivity params = open(edit, R.id.img_activity_edit_save, ParamsActivity.class);
            RadioGroup group = (RadioGroup) params.findViewById(R.id.rb_activity_params_jpg).getParent();
            group.getChildAt(i == 0 ? 1 : i == 1 ? 0 : 2).performClick();
            ((EditText) params.findViewById(R.id.edit_activity_params_quality)).setText("90");
            slide(params.findViewById(R.id.sb_activity_params_size), i == 0 ? 0.5f : 1f);
            int w = i == 0 ? 200 : 400, h = i == 0 ? 150 : 300;
            assertEquals(w + " * " + h, ((TextView) params.findViewById(R.id.tv_activity_params_size)).getText().toString());
            params.findViewById(R.id.tv_activity_params_save).performClick();
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent result = shadowOf(app).getNextStartedActivity();
            assertEquals(CommonImageActivity.class.getName(), result.getComponent().getClassName());

            // the gallery's picture: its format, size, and the sticker where it was
            Uri uri = Uri.parse(result.getStringExtra("path"));
            byte[] bytes;
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                bytes = in.readAllBytes();
            }
            String head = new String(bytes, 0, 12, StandardCharsets.ISO_8859_1);
            assertTrue(formats[i], i == 0 ? head.startsWith("\u0089PNG") : i == 1 ? (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8
                    : head.startsWith("RIFF") && head.endsWith("WEBP"));
            Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            assertEquals(w, saved.getWidth());
            assertEquals(h, saved.getHeight());
            assertNear(Color.MAGENTA, saved.getPixel((int) (fx * w), (int) (fy * h)));
            assertNear(Color.YELLOW, saved.getPixel(w - 5, h - 5));

            // the result screen shows it
            CommonImageActivity shown = Robolectric.buildActivity(CommonImageActivity.class, result).setup().get();
            SubsamplingScaleImageView large = shown.findViewById(R.id.large_activity_common_image);
            // the screen's frames draw it: the view loads its tiles then
            await(() -> shot(large) != null && large.isImageLoaded());
            assertEquals(w, large.getSWidth());
        }
        // three history records of the edited picture, newest first
        List<ImageRecordBean> records = ImageRecordDao.INSTANCE.getAllRecord();
        assertEquals(3, records.size());
        assertEquals("图片加文字", records.get(0).getType());
    }

    /** Opens the screen a tap starts. */
    private <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A finger sliding a seek bar's thumb to a fraction of its track. */
    private static void slide(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    private static Bitmap shot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The threads of the filter previews' pools. */
    private static int previewThreads() {
        return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().matches("pool-\\d+-thread-\\d+")).count();
    }

    private static boolean isGrey(int c) {
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    private static int pixelAtCentre(StickerView stickers) {
        Bitmap layer = stickers.getMixStickerBitmap();
        return layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2);
    }

    @Test
    public void fonts() throws Exception {
        EditActivity edit = openEditor(picture(400, 300, Color.YELLOW));
        StickerView stickers = edit.findViewById(R.id.sticker_activity_edit);
        TextFragment text = openTool(edit, 0, TextFragment.class);
        BubbleBean bubble = (BubbleBean) stickers.getCurrentItem().getData();
        bubble.setContent("Fonts"); // Latin words, which the fonts here draw
        bubble.setNeedCalculate(true);
        page(text, 3);

        // a server font: its row downloads it into the font folder, then applies it
        View list = fontList(text);
        int mono = fontRow(list, "Mono");
        clickRow(list, R.id.recycler_layout_font, mono, R.id.rl_item_text_sticker_typeface);
        File fontDir = new File(app.getExternalFilesDir(""), "font");
        await(() -> new File(fontDir, "Mono.ttf").length() == new File("stubs/server/data/fonts/Mono.ttf").length()
                && new File(fontDir, "Mono").exists());
        idle();
        changes(stickers, () -> clickRow(list, R.id.recycler_layout_font, mono, R.id.rl_item_text_sticker_typeface));
        assertEquals("Mono", bubble.getFont().getFontName());

        // listed from the folder next time, with its preview, once; the "more" row opens the font site
        View again = fontList(text);
        int listed = fontRow(again, "Mono");
        View row = ((RecyclerView) again.findViewById(R.id.recycler_layout_font)).findViewHolderForAdapterPosition(listed).itemView;
        ImageView preview = row.findViewById(R.id.img_item_text_sticker_typeface_preview);
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.img_item_text_sticker_typeface_download).getVisibility());
        RecyclerView rows = again.findViewById(R.id.recycler_layout_font);
        clickRow(again, R.id.recycler_layout_font, rows.getAdapter().getItemCount() - 1, R.id.tv_item_text_typeface_more);
        TypefaceWebActivity site = Robolectric.buildActivity(TypefaceWebActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // a .zip with a .ttf inside, downloaded from the page: unpacked into the font folder
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("pack/Zipped.ttf"));
            out.write(Files.readAllBytes(Paths.get("stubs/server/data/fonts/SerifBold.ttf")));
        }
        String url = serve("/fonts/pack.zip", zip.toByteArray());
        WebView page = site.findViewById(R.id.web_activity_typeface_web);
        shadowOf(page).getDownloadListener().onDownloadStart(url, "", "", "application/zip", zip.size());
        await(() -> shadowOf(site).getResultCode() == Activity.RESULT_OK);
        assertTrue(new File(fontDir, "Zipped.ttf").exists());

        // back in the editor: listed and applied
        View last = fontList(text);
        changes(stickers, () -> clickRow(last, R.id.recycler_layout_font, fontRow(last, "Zipped"), R.id.rl_item_text_sticker_typeface));
        assertEquals("Zipped", bubble.getFont().getFontName());

        // a listed font whose file is gone when picked: the text takes the default face
        File gone = new File(fontDir, "Gone.ttf");
        Files.write(gone.toPath(), new byte[]{1});
        View list2 = fontList(text);
        int goneRow = fontRow(list2, "Gone");
        assertTrue(gone.delete());
        changes(stickers, () -> clickRow(list2, R.id.recycler_layout_font, goneRow, R.id.rl_item_text_sticker_typeface));
        assertEquals("Gone", bubble.getFont().getFontName());
        assertEquals(Typeface.DEFAULT, bubble.getFont().getTypeface());
    }

    /** Taps the property page's font row; the list pops up once the server has answered. */
    private View fontList(TextFragment text) {
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        text.requireView().findViewById(R.id.rl_fragment_property_font).performClick();
        await(() -> shadowOf(app).getLatestPopupWindow() != before);
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** The only row of the font list with that name. */
    private int fontRow(View list, String name) {
        RecyclerView rows = list.findViewById(R.id.recycler_layout_font);
        int found = -1;
        for (int i = 0; i < rows.getAdapter().getItemCount() - 1; i++) {
            rows.scrollToPosition(i);
            idle();
            TextView label = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_item_text_sticker_typeface_name);
            if (name.contentEquals(label.getText())) {
                assertEquals(name + " listed twice", -1, found);
                found = i;
            }
        }
        assertTrue(name + " not listed", found >= 0);
        return found;
    }

    // ---- the user's side -------------------------------------------------------------------------------------

    /** Home's image row, the permission, the picker's answer: EditActivity with the picture loaded. */
    private EditActivity openEditor(Bitmap picture) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        home.findViewById(R.id.rl_activity_home_image).performClick();
        idle();
        pick(picture);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        editor = Robolectric.buildActivity(EditActivity.class, next).setup();
        EditActivity edit = editor.get();
        await(() -> edit.getBitmap() != null);
        return edit;
    }

    /** PictureSelector's screen was started: it answers with a picture put in the gallery, as on a pick. */
    private void pick(Bitmap picture) {
        JobRun.pick(1, media(picture));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A file on a local web server (the web pages' side), for the length of the test. */
    private String serve(String path, byte[] body) throws Exception {
        if (web == null) {
            web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            web.start();
        }
        web.createContext(path, ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        return "http://127.0.0.1:" + web.getAddress().getPort() + path;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A tab of the editor's bar, its panel slid up, its fragment added. */
    private <T extends Fragment> T openTool(EditActivity edit, int tab, Class<T> type) {
        clickRow(edit.getWindow().getDecorView(), R.id.recycler_activity_edit, tab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idle();
        return find(edit, type);
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps a page's tab in the text panel. */
    private void page(TextFragment text, int index) {
        TabLayout tabs = text.requireView().findViewById(R.id.tab_fragment_text);
        tabs.getTabAt(index).view.performClick();
        idle();
    }

    private void clickRow(View root, int recyclerId, int position) {
        clickRow(root, recyclerId, position, View.NO_ID);
    }

    /** Taps a list's row, or the view of that row the adapter listens on. */
    private void clickRow(View root, int recyclerId, int position, int childId) {
        RecyclerView list = root.findViewById(recyclerId);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        (childId == View.NO_ID ? holder.itemView : holder.itemView.findViewById(childId)).performClick();
        idle();
    }

    /** Runs a user's step and checks that the stickers drawn on the picture changed. */
    private void changes(StickerView stickers, Runnable step) {
        Bitmap before = stickers.getMixStickerBitmap();
        step.run();
        await(() -> !before.sameAs(stickers.getMixStickerBitmap()));
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

}
