/*
 * Holds the editable options for a text sticker: content, colour, alignment, border, alpha,
 * boldness, shadow radius and typeface. Every setter stores the new value and then notifies the
 * single OnOptionChangeListener, if one is set, even when the value has not changed. The copy
 * constructor carries over content, colour, alpha, boldness, shadow, gravity and typeface, but not
 * the border settings or the listener.
 */
package com.melladex.textaddsticker.model.text;

import com.evrato.gifmaker.sticker.bean.TextTypeface;

/**
 * 类说明：文字选配参数
 */

public class TextStickerOptionBean {

    /**
     * 默认字体颜色
     */
    public static final int default_text_color = 0xFFFFFFFF;

    /**
     * 内容 默认是null 未输入过
     */
    private String content;

    /**
     * 字体颜色
     */
    private int textColor = default_text_color;

    /**
     * 文字对齐方向
     */
    public static final int GRAVITY_CENTER = 0;
    public static final int GRAVITY_LEFT = 1;
    public static final int GRAVITY_RIGHT = 2;
    /**
     * Holds one of GRAVITY_CENTER, GRAVITY_LEFT or GRAVITY_RIGHT; setTextGravity does not check
     * the value.
     */
    private int textGravity = GRAVITY_CENTER;

    /**
     * 边框颜色
     */
    public static final int default_border_color = 0xFF666666;
    /**
     * Colours here are ARGB ints in Android's packed form.
     */
    private int borderColor = default_border_color;

    /**
     * 边框宽度
     */
    public static final int default_border_width = 3;
    /**
     * Used only while enableBorder is true.
     */
    private int borderWidth = default_border_width;

    /**
     * 是否启用边框
     */
    private boolean enableBorder = true;

    /**
     * 字体透明度
     */
    private int alpha;

    /**
     * 是否粗体
     */
    private boolean isBold;

    /**
     * 阴影大小
     */
    private float shadowRadius;

    /**
     * 字体
     */
    private TextTypeface mTextTypeface;

    /**
     * 各种选项改变的回调
     */
    private OnOptionChangeListener mOnOptionChangeListener;

    /**
     * Notified after each setter runs, without being told which option changed.
     */
    public interface OnOptionChangeListener {
        void onChange();
    }

    public TextStickerOptionBean() {

    }

    /**
     * 通过其他的TextStickerOptionBean设置参数
     */
    public TextStickerOptionBean(TextStickerOptionBean other) {
        // Border colour, width and the enable flag are not copied, so the copy starts with the
        // defaults (border colour default_border_color, width 3, enabled), and it has no listener
        // until one is set.
        content = other.getContent();
        this.textColor = other.getTextColor();
        this.alpha = other.getAlpha();
        this.isBold = other.isBold;
        this.shadowRadius = other.shadowRadius;
        this.textGravity = other.textGravity;
        this.mTextTypeface = other.getTextTypeface();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onChange();
        }
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onChange();
        }
    }

    public boolean isEnableBorder() {
        return enableBorder;
    }

    public void setEnableBorder(boolean enableBorder) {
        this.enableBorder = enableBorder;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onChange();
        }
    }

    public String getContent() {
        return content;
    }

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

    /**
     * Replaces any earlier listener; pass null to stop notifications.
     */
    public void setOnOptionChangeListener(OnOptionChangeListener onOptionChangeListener) {
        mOnOptionChangeListener = onOptionChangeListener;
    }

    public TextTypeface getTextTypeface() {
        return mTextTypeface;
    }

    public void setTextTypeface(TextTypeface textTypeface) {
        // Stores the reference as given, so a copy made with the copy constructor shares the same
        // TextTypeface object.
        mTextTypeface = textTypeface;
        if (mOnOptionChangeListener != null) {
            mOnOptionChangeListener.onChange();
        }
    }
}
