/*
 * Plain record for one font choice: its source kind (one of the TYPE_ constants), the loaded
 * Typeface, file and preview data, and selection and download fields, all public.
 */
package com.evrato.gifmaker.sticker.bean;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public class TextTypeface {
    public final static int TYPE_LOCAL = 0;
    public final static int TYPE_ASSET = 1;
    public final static int TYPE_DEFAULT = 2;
    public final static int TYPE_SERVER = 3;
    public int type;
    public Typeface tf;
    public String fileName;
    public String previewPath;
    public Bitmap previewBitmap;
    public int isNeedDownload;
    public boolean isSelected;
    public String downloadUrl;
    public String address;
}
