/*
 * Converts one generated 40 by 30 red PNG twice from Home's format row, once to JPEG and once to
 * WEBP. convert() picks the picture, selects the target format and runs the transform. It then
 * checks the saved file's leading bytes, its decoded width and colour, the MediaStore MIME type,
 * the newest history record and the result screen's large-image view. Camera and storage
 * permissions are granted on the application before any tap.
 */
package com.melladex.textaddsticker.ui.activities;

import static com.melladex.textaddsticker.ui.JobRun.awaitStarted;
import static com.melladex.textaddsticker.ui.JobRun.idle;
import static com.melladex.textaddsticker.ui.JobRun.media;
import static com.melladex.textaddsticker.ui.JobRun.open;
import static com.melladex.textaddsticker.ui.JobRun.pick;
import static com.melladex.textaddsticker.ui.JobRun.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.ui.JobRun;
import com.melladex.textaddsticker.bean.ImageRecordBean;
import com.melladex.textaddsticker.dao.ImageRecordDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

/** J4: Home's format row, a PNG picked, converted to JPG and to WEBP, record kept, result screen opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormatActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final JobRun run = new JobRun();

    @Test
    public void pickedPngIsSavedAsJpgAndAsWebp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same LocalMedia is reused for both conversions, so each run starts from the same PNG
        // source.
        LocalMedia png = media(picture(40, 30, Color.RED));
        // 0xFF 0xD8 is the JPEG start-of-image marker, and WEBP files begin with the RIFF
        // container tag.
        convert(home, png, R.id.rb_activity_fromat_jpg, "image/jpeg", new byte[]{(byte) 0xFF, (byte) 0xD8});
        convert(home, png, R.id.rb_activity_fromat_webp, "image/webp", "RIFF".getBytes());
    }

    private void convert(HomeActivity home, LocalMedia png, int format, String mime, byte[] magic) throws Exception {
        home.findViewById(R.id.rl_home_format).performClick();
        // Answers the picker opened by the format row with the one png entry.
        pick(1, png);
        FormatActivity screen = (FormatActivity) open(awaitStarted(), FormatActivity.class);
        // The screen must label the picked file's original format as png before converting.
        assertEquals("png", ((TextView) screen.findViewById(R.id.tv_activity_format_original)).getText().toString());
        screen.findViewById(format).performClick();
        screen.findViewById(R.id.tv_activity_format_transform).performClick();

        Intent shown = awaitStarted();
        assertEquals(CommonImageActivity.class.getName(), shown.getComponent().getClassName());
        Uri saved = Uri.parse(shown.getStringExtra("path"));
        byte[] bytes;
        try (InputStream in = app.getContentResolver().openInputStream(saved)) {
            bytes = in.readAllBytes();
        }
        // Only the first magic.length bytes are compared, so the rest of the header is not
        // constrained.
        for (int i = 0; i < magic.length; i++) assertEquals(magic[i], bytes[i]);
        Bitmap copy = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(40, copy.getWidth());
        // Both formats can be lossy, so the centre pixel (20, 15) only needs a red channel above
        // 240. Its hex value serves as the failure message.
        assertTrue(Integer.toHexString(copy.getPixel(20, 15)), Color.red(copy.getPixel(20, 15)) > 240);
        try (Cursor row = app.getContentResolver().query(saved, new String[]{MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(mime, row.getString(0));
        }
        // Index 0 is taken as the newest record. Its path must be the same URI the result intent
        // carries.
        ImageRecordBean record = ImageRecordDao.INSTANCE.getAllRecord().get(0);
        assertEquals("格式转换", record.getType());
        assertEquals(saved.toString(), record.getPath());
        CommonImageActivity result = (CommonImageActivity) open(shown, CommonImageActivity.class);
        SubsamplingScaleImageView large = result.findViewById(R.id.large_activity_common_image);
        // Idles every 20 ms for up to 10 seconds until the large view reports a source width,
        // because the picture loads after the screen opens. A timeout then fails on the width
        // check.
        for (long end = System.currentTimeMillis() + 10_000; large.getSWidth() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) idle();
        assertEquals(40, large.getSWidth());
    }

}
