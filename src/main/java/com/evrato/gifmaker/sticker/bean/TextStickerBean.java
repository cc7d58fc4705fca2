/*
 * Wraps a TextOptionBean as a sticker of kind TYPE_TEXT, and clear drops that reference so
 * getTextOptionBean returns null afterwards.
 */
package com.evrato.gifmaker.sticker.bean;

public class TextStickerBean implements StickerBean {

    private TextOptionBean textOptionBean;

    public TextStickerBean(TextOptionBean textOptionBean) {
        this.textOptionBean = textOptionBean;
    }

    public TextOptionBean getTextOptionBean() {
        return textOptionBean;
    }

    public void setTextOptionBean(TextOptionBean textOptionBean) {
        this.textOptionBean = textOptionBean;
    }

    @Override
    public int getType() {
        return TYPE_TEXT;
    }

    @Override
    public void clear() {
        // Only this reference is dropped; the options object itself is untouched for anyone else
        // holding it.
        textOptionBean = null;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();

    }
}
