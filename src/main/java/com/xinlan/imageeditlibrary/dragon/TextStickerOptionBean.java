/*
 * Mutable set of text-sticker style options. Every setter stores its value and then, if a listener
 * is registered, calls onChange so a dependent sticker can re-render. Registering the listener
 * fires nothing, and the getters never notify.
 */
package com.xinlan.imageeditlibrary.dragon;

public class TextStickerOptionBean {
    private String content;
    private int textColor;
    /**
     * Alpha is stored as given, with no range enforced here.
     */
    private int alpha;//透明度
    private boolean isBold;//是否加粗
    private float shadowRadius;//阴影大小
    private int textGravity;//对齐方式
    /**
     * Holds the TextTypeface by reference, so later changes to its public fields raise no
     * onChange.
     */
    private TextTypeface mTextTypeface;
    private OnOptionChangeListener mOnOptionChangeListener;

    public String getContent() {
        return content;
    }

    /**
     * onChange fires even when the new value equals the old one, so repeated sets cause repeated
     * notifications.
     */
    public void setContent(String content) {
        this.content = content;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onChange();
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onChange();
        }
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onChange();
        }
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onChange();
        }
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onChange();
        }
    }

    public int getTextGravity() {
        return textGravity;
    }

    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onChange();
        }
    }

    public TextTypeface getTextTypeface() {
        return mTextTypeface;
    }

    public void setTextTypeface(TextTypeface textTypeface) {
        mTextTypeface = textTypeface;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onChange();
        }
    }

    /**
     * Only one listener is kept: a new call replaces the old one, and passing null stops
     * notifications.
     */
    public void setOnOptionChangeListener(OnOptionChangeListener onOptionChangeListener) {
        mOnOptionChangeListener = onOptionChangeListener;
    }

    public interface OnOptionChangeListener {
        void onChange();
    }
}
