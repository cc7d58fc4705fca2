/*
 * Built-in text-sticker fonts, each with a type flag, a font file path (empty for the default) and
 * a display label stored in fileName.
 */
package com.xinlan.imageeditlibrary.dragon;

import android.graphics.Typeface;

public enum TextStickerTypeface {
    DEFAULT(0, "", "默认"),
    FZHL(1, "fonts/方正华隶.ttf", "方正华隶"),
    FZGL(1, "fonts/方正古隶.ttf", "方正古隶"),
    FZXZ(1, "fonts/方正小篆.TTF", "方正小篆"),
    FZZY(1, "fonts/方正正圆.ttf", "方正正圆"),
    FZCY(1, "fonts/方正粗圆.ttf", "方正粗圆");
    public int typefaceId;
    public int type;
    public boolean isSelected;
    public String address;
    public String fileName;
    public String previewPath;
    public Typeface tf;
    /**
     * The constructors run before this initializer and count up from the default 0, which gives
     * typefaceId 0 to 5 in declaration order; this initializer then sets index back to 0.
     */
    static int index = 0;

    public static int getIndex() {
        return index++;
    }

    TextStickerTypeface(int type, String address, String fileName) {
        this.type = type;
        this.address = address;
        this.fileName = fileName;
        typefaceId = getIndex();
    }
}
