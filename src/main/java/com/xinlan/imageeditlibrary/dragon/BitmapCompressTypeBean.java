/*
 * Serializable holder that pairs a type label with a Bitmap.CompressFormat and a file-name suffix,
 * so a chosen output format travels together with its extension.
 */
package com.xinlan.imageeditlibrary.dragon;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapCompressTypeBean implements Serializable {
    private String type;
    private Bitmap.CompressFormat mFormat;
    /**
     * The two-argument constructor leaves this at ".png"; nothing checks that the suffix matches
     * the compress format.
     */
    private String suffix = ".png";

    public BitmapCompressTypeBean(String type, Bitmap.CompressFormat format) {
        this.type = type;
        mFormat = format;
    }

    public BitmapCompressTypeBean(String type, Bitmap.CompressFormat format, String suffix) {
        this.type = type;
        mFormat = format;
        this.suffix = suffix;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Bitmap.CompressFormat getFormat() {
        return mFormat;
    }

    public void setFormat(Bitmap.CompressFormat format) {
        mFormat = format;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
