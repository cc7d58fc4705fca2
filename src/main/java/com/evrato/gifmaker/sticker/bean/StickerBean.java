/*
 * Common contract for stickers: a kind code plus a clear step.
 */
package com.evrato.gifmaker.sticker.bean;

public interface StickerBean {
    int TYPE_IMAGE = 0;

    int TYPE_TEXT = 1;

    int TYPE_Bubble = 2;

    int getType();

    void clear();
}
