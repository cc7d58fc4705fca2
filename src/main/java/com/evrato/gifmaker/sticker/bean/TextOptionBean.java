/*
 * Holds the editable styling of a text sticker: content, color, alpha, bold flag, shadow radius,
 * gravity, typeface and border settings. Every setter except setOnOptionChangeListener stores its
 * value and then, if a listener is registered, calls onChange once, so one listener can react to
 * any edit. Getters only return the field. There is a single listener slot, so registering a new
 * listener replaces the old one.
 */
package com.evrato.gifmaker.sticker.bean;

import android.graphics.Color;

public class TextOptionBean{
    /**
     * These are the values meant for textGravity; setTextGravity does not check its argument
     * against them.
     */
    public static final int GRAVITY_CENTER =0;
    public static final int GRAVITY_LEFT =1;
    public static final int GRAVITY_RIGHT =2;
    private String content;
    private int textColor = Color.WHITE;
    /**
     * alpha keeps the int default of 0 until setAlpha is called.
     */
    private int alpha;
    private boolean isBold;
    private float shadowRadius;
    private int textGravity = GRAVITY_CENTER;
    private TextTypeface mTextTypeface;
    /**
     * These starting values equal default_border_color and default_border_width below but are
     * written as separate literals, so editing one constant does not change the other.
     */
    private int borderColor = 0xff666666;
    private int borderWidth =3;
    private boolean enableBorder = true;
    /**
     * While this is null, setters store values without notifying anyone.
     */
    private OnOptionChangeListener mOnOptionChangeListener;
    public static final int default_border_color = 0xff666666;
    public static final int default_border_width = 3;
    public static final int default_text_color = Color.WHITE;

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * The field is assigned before notifying, so a listener that reads the getter sees the new
     * value.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        if (mOnOptionChangeListener != null){
            mOnOptionChangeListener.onChange();
        }
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        if (mOnOptionChangeListener != null){
            mOnOptionChangeListener.onChange();
        }
    }

    public boolean isEnableBorder() {
        return enableBorder;
    }

    public void setEnableBorder(boolean enableBorder) {
        this.enableBorder = enableBorder;
        if (mOnOptionChangeListener != null){
            mOnOptionChangeListener.onChange();
        }
    }

    /**
     * content and mTextTypeface stay null until their setters run.
     */
    public TextOptionBean() {

    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        if (mOnOptionChangeListener != null){
            mOnOptionChangeListener.onChange();
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {

        this.textColor = textColor;
        if (mOnOptionChangeListener != null){
            mOnOptionChangeListener.onChange();
        }
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (mOnOptionChangeListener != null){
            mOnOptionChangeListener.onChange();
        }
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
        if (mOnOptionChangeListener != null){
            mOnOptionChangeListener.onChange();
        }
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        if (mOnOptionChangeListener != null){
            mOnOptionChangeListener.onChange();
        }
    }

    public int getTextGravity() {
        return textGravity;
    }

    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
        if (mOnOptionChangeListener != null){
            mOnOptionChangeListener.onChange();
        }
    }

    /**
     * Registering does not fire onChange, and passing null stops further notifications.
     */
    public void setOnOptionChangeListener(OnOptionChangeListener onOptionChangeListener) {
        mOnOptionChangeListener = onOptionChangeListener;
    }

    /**
     * onChange takes no arguments, so a listener has to re-read whichever fields it needs from the
     * bean.
     */
    public interface OnOptionChangeListener{
       void onChange();
}

    public TextTypeface getTextTypeface() {
        return mTextTypeface;
    }

    public void setTextTypeface(TextTypeface textTypeface) {
        mTextTypeface = textTypeface;
        if (mOnOptionChangeListener != null){
            mOnOptionChangeListener.onChange();
        }
    }
}
