/*
 * Lists the text sticker fonts: DEFAULT is type 0 with an empty address, and the others are type 1
 * with an assets path under fonts/. Each constructor takes typefaceId from getIndex, which gives
 * ids 0 to 5 in declaration order.
 */
package com.melladex.textaddsticker.model.text;

import android.graphics.Typeface;

/**
 * 文字贴纸字体
 */
public enum TextStickerTypeface {

    DEFAULT(0, "", "默认"),
    FZHL(1, "fonts/方正华隶.ttf", "方正华隶"),
    FZGL(1, "fonts/方正古隶.ttf", "方正古隶"),
    FZXZ(1, "fonts/方正小篆.TTF", "方正小篆"),
    FZZY(1, "fonts/方正正圆.ttf", "方正正圆"),
    FZCY(1, "fonts/方正粗圆.ttf", "方正粗圆");

    public int type; //0为字体，1为assets里面的字体
    public String address;
    public String fileName;
    public String previewPath;
    public boolean isSelected;
    public int typefaceId;
    public Typeface tf;
    /**
     * This initializer runs after the enum constants are built, so it resets the counter to 0 once
     * the constructors have used it.
     */
    static int index = 0;

    public static int getIndex() {
        return index++;
    }

    TextStickerTypeface(int type, String address, String fileName) {
        this.type = type;
        this.address = address;
        this.fileName = fileName;
        this.typefaceId = getIndex();
    }


}
