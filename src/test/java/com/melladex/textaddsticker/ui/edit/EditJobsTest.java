package com.melladex.textaddsticker.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrato.gifmaker.sticker.StickerView;
import com.evrato.gifmaker.sticker.bean.BubbleBean;
import com.google.android.material.tabs.TabLayout;
import com.ixralio.common_library.utils.SaveUtils;
import com.ixralio.identification.utils.SaveConstants;
import com.ixralio.map.base.BaseApplication;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.dialog.EditCancelDialog;
import com.melladex.textaddsticker.dialog.TextInputDialog;
import com.melladex.textaddsticker.ui.activities.EditActivity;
import com.melladex.textaddsticker.ui.activities.HomeActivity;
import com.melladex.textaddsticker.ui.activities.StickerDownloadActivity;
import com.melladex.textaddsticker.ui.fragments.ImageStickerFragment;
import com.melladex.textaddsticker.ui.fragments.TextFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * The photo editor's jobs (J2, J2b, J3) as a user runs them: Home's image row, the permission, the picker answered
 * with a picture made here, then EditActivity's own views, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private HttpServer web;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0, Paths.get("stubs/server/data"));
        System.setProperty("textaddsticker.baseUrl", "http://127.0.0.1:" + server.port() + "/almanac/");
        SaveUtils.putBoolean(SaveConstants.INSTANCE.getREAD_PROTOCOL(), true);
        BaseApplication.app.init();
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        server.stop();
        if (web != null) web.stop(0);
        System.clearProperty("textaddsticker.baseUrl");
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
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        View fonts = shadowOf(app).getLatestPopupWindow().getContentView();
        changes(stickers, () -> {
            clickRow(fonts, R.id.recycler_layout_font, 1, R.id.rl_item_text_sticker_typeface);
            waitFor(() -> bubble.getFont() != null && bubble.getFont().getTypeface() != null);
        });
        changes(stickers, () -> {
            property.findViewById(R.id.switch_property_stroke).performClick();
            ((SeekBar) property.findViewById(R.id.sb_property_stroke_width)).setProgress(600);
        });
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
            tabs.getTabAt(1).view.performClick();
            clickRow(root, R.id.recycler_fragment_image_sticker, 1);
        });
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
        waitFor(() -> edit.getBitmap().getPixel(10, 10) == Color.CYAN);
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
        ((TabLayout) root.findViewById(R.id.tab_image_sticker)).getTabAt(2).view.performClick();
        clickRow(root, R.id.recycler_fragment_image_sticker, 0);
        ShadowActivity.IntentForResult search = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(StickerDownloadActivity.class.getName(), search.intent.getComponent().getClassName());
        StickerDownloadActivity web = Robolectric.buildActivity(StickerDownloadActivity.class, search.intent).setup().get();

        // the page's long press on an image the local server sends, the save confirmed
        String image = serve("/sticker.png", png(picture(60, 60, Color.GREEN)));
        WebView page = web.findViewById(R.id.web_sticker_download);
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // the WebView's own long press is Chromium's (the device's part): its listener is called as it would be
        assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(web::isFinishing);
        Intent saved = shadowOf(web).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        File file = new File(saved.getStringExtra("path"));
        assertEquals("net_sticker", file.getParentFile().getName());
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(file.getPath()).getPixel(30, 30));

        // handed back to the panel: the sticker is on the picture
        changes(stickers, () -> shadowOf(edit).receiveResult(search.intent, Activity.RESULT_OK, saved));
        assertEquals(Color.GREEN, pixelAtCentre(stickers));

        // the panel opened again lists it on the web tab, after the search tile
        root.findViewById(R.id.img_fragment_image_sticker_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View again = openTool(edit, 2, ImageStickerFragment.class).requireView();
        ((TabLayout) again.findViewById(R.id.tab_image_sticker)).getTabAt(2).view.performClick();
        clickRow(again, R.id.recycler_fragment_image_sticker, 1);
        assertEquals(2, stickers.getBank().size());
    }

    private static int pixelAtCentre(StickerView stickers) {
        Bitmap layer = stickers.getMixStickerBitmap();
        return layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2);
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
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        waitFor(() -> edit.getBitmap() != null);
        return edit;
    }

    /** PictureSelector's screen was started: it answers through the listener kept in its config, as on a pick. */
    private void pick(Bitmap picture) {
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", picker.getComponent().getClassName());
        LocalMedia media = new LocalMedia();
        media.setPath(gallery(picture).toString());
        media.setMimeType("image/png");
        media.setWidth(picture.getWidth());
        media.setHeight(picture.getHeight());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        PictureSelectionConfig.listener.onResult(result);
        idle();
        // the picker ignores an open within 800 ms of the last (its static double-click guard, on the wall clock)
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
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

    /** A picture in the device's gallery, as a camera or another app would have put it there. */
    private Uri gallery(Bitmap picture) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked" + System.nanoTime() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return uri;
    }

    private static Bitmap picture(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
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
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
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
        waitFor(() -> !before.sameAs(stickers.getMixStickerBitmap()));
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
