/*
 * Backs MediaStore with an in-memory provider whose rows point at files in the cache folder, as
 * the gallery would. Bitmaps are saved through the helpers and read back for size, orientation
 * angle and rotated pixels. A missing item or file must give null or 0 instead of failing.
 */
package com.ixralio.common_library.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    /** The gallery: rows of files whose width/height are read from the file, as MediaStore does. */
    public static class Gallery extends ContentProvider {
        /**
         * The row index is the item id: insert returns rows.size() − 1, and the other methods look
         * rows up by parseId.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            // Each row gets its own backing file, media0, media1 and so on, which openFile later
            // opens.
            row.put("_data", new File(getContext().getCacheDir(), "media" + rows.size()).getPath());
            rows.add(row);
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        @Override public int update(Uri uri, ContentValues values, String s, String[] a) {
            // Merges the new values into the row, so an orientation update keeps _data.
            rows.get((int) ContentUris.parseId(uri)).putAll(values);
            return 1;
        }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "width", "height", "orientation"});
            // An id past the last row gives an empty cursor, as the gallery does for a deleted
            // item.
            if (ContentUris.parseId(uri) >= rows.size()) return cursor; // a deleted item: no row
            ContentValues row = rows.get((int) ContentUris.parseId(uri));
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // inJustDecodeBounds reads only the width and height from the file, so the sizes
            // always match the bytes actually written.
            BitmapFactory.decodeFile(row.getAsString("_data"), bounds);
            cursor.addRow(new Object[]{ContentUris.parseId(uri), bounds.outWidth, bounds.outHeight, row.getAsString("orientation")});
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (ContentUris.parseId(uri) >= rows.size()) throw new FileNotFoundException(uri.toString());
            File file = new File(rows.get((int) ContentUris.parseId(uri)).getAsString("_data"));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Test
    public void savesToTheGalleryThenReadsSizeAngleAndTurnedPixels() {
        Context context = RuntimeEnvironment.getApplication();
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The left half (x 0..19) stays red and the right half turns blue, so a rotation shows in
        // which colour ends up where.
        new Canvas(picture).drawRect(20, 0, 40, 20, blue);

        String uri = BitmapUtils.saveBitmapToAlbum(context, "a.png", "image/png", picture);
        assertArrayEquals(new int[]{40, 20}, BitmapSizeUtils.getSize(context, uri));
        // already at the asked size: the bitmap handed back must still be usable
        assertFalse(BitmapUtils.loadBitmapOnSize(context, uri, 40).isRecycled());

        ContentValues turned = new ContentValues();
        turned.put(MediaStore.Images.ImageColumns.ORIENTATION, "90");
        context.getContentResolver().update(Uri.parse(uri), turned, null, null);
        assertEquals(90, BitmapRotateUtils.getAngle(context, uri));
        // With 90° recorded, the reported size swaps from 40×20 to 20×40.
        assertArrayEquals(new int[]{20, 40}, BitmapSizeUtils.getSize(context, uri));
        Bitmap upright = BitmapUtils.getBitmap(context, uri);
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        // a quarter turn clockwise brings the red left half to the top
        assertEquals(Color.RED, upright.getPixel(10, 5));
        assertEquals(Color.BLUE, upright.getPixel(10, 35));

        String path = new File(context.getCacheDir(), "out/b.png").getPath();
        // The folder "out" does not exist beforehand, so saveBitmap must create it.
        assertEquals(true, BitmapUtils.saveBitmap(context, path, picture));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        assertEquals(Color.BLUE, saved.getPixel(30, 10));
        // One row from saveBitmapToAlbum, plus one added by saveBitmap.
        assertEquals(2, gallery.rows.size());
    }

    @Test
    public void aDeletedItemOrMissingFileGivesNoSizeAngleOrBitmap() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Id 5 is past every row, so the provider returns no row and openFile throws
        // FileNotFoundException.
        String gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 5).toString();
        assertNull(BitmapSizeUtils.getSize(context, gone));
        assertEquals(0, BitmapRotateUtils.getAngle(context, gone));
        assertNull(BitmapUtils.loadBitmapOnSize(context, gone, 40));
        assertNull(BitmapUtils.loadBitmapOnSizeForPath(context, new File(context.getCacheDir(), "none.png").getPath(), 40));
    }
}
