/*
 * Plain mutable record for one selectable font: its loaded Typeface, preview, file location,
 * download details, and a type code taken from the TYPE_ constants.
 */
package com.xinlan.imageeditlibrary.dragon;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public class TextTypeface {
    public Typeface tf;
    public Bitmap previewBitmap;
    public String address;
    public String fileName;
    public String previewPath;
    public String downloadUrl;
    public int isNeedDownload;
    public int type;
    public boolean isSelected;
    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_ASSET = 1;
    public static final int TYPE_DEFAULT = 2;
    public static final int TYPE_SERVER = 3;
}
