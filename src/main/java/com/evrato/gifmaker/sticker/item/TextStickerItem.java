/*
 * Sticker that draws multi-line text using a TextStickerBean's TextOptionBean. Its position is a
 * centre point (layout_x, layout_y), not a stored box. Each draw splits the content into lines and
 * measures them into mTextRect, rebuilds helpBox around them, and draws the text scaled and turned
 * about the box centre, with a fill pass and an optional stroke pass. It then runs adjustPosition
 * and, if asked, draws the box and the four icons. setData must run before any draw, since
 * parseText reads mTextOptionBean.
 */
package com.evrato.gifmaker.sticker.item;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.evrato.gifmaker.sticker.bean.StickerBean;
import com.evrato.gifmaker.sticker.bean.TextOptionBean;
import com.evrato.gifmaker.sticker.bean.TextStickerBean;
import com.evrato.gifmaker.sticker.bean.TextTypeface;
import com.evrato.gifmaker.sticker.utils.DensityUtils;
import com.evrato.gifmaker.sticker.utils.RectUtil;

import java.util.ArrayList;
import java.util.List;

public class TextStickerItem extends EditorItemImpl {

    private TextStickerBean textStickerBean;
    private TextOptionBean mTextOptionBean;
    public Rect mTextRect = new Rect();

    public float layout_x = 0;
    public float layout_y = 0;

    private TextPaint mPaint = new TextPaint();
    private TextPaint mBorderPaint = new TextPaint();

    /**
     * Lines of the current content, refilled by every parseText call.
     */
    private List<String> mTextContents = new ArrayList<>(2);
    public int default_text_size;
    private int mTotalWidth;

    public TextStickerItem(Context context, View parent) {
        super(context, parent);
        // Both paints keep this 32sp size; processTextPaint never changes text size.
        default_text_size = DensityUtils.sp2px(context, 32);
        // setData resets scale to 1, so this value only holds until data is set.
        scale = 0.8f;
        this.mContext = context;
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(default_text_size);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mBorderPaint.setTextSize(default_text_size);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        helpBox = new RectF();

        // The base rects are empty, and adjustPosition only moves rects with offsetTo, so they are
        // given their button size here, centred on the origin.
        rightTopRect = new RectF(-button_width_half, -button_width_half, button_width_half, button_width_half);
        leftTopRect = new RectF(-button_width_half, -button_width_half, button_width_half, button_width_half);
        leftBottomRect = new RectF(-button_width_half, -button_width_half, button_width_half, button_width_half);
        rightBottomRect = new RectF(-button_width_half, -button_width_half, button_width_half, button_width_half);

        detectRightTopRect = new RectF(rightTopRect);
        detectLeftTopRect = new RectF(leftTopRect);
        detectLeftBottomRect = new RectF(leftBottomRect);
        detectRightBottomRect = new RectF(rightBottomRect);
        setDrawHelpTool(true);
    }


    /**
     * Draws the text without the helper tools.
     */
    public void draw(Canvas canvas, long position) {
        draw(canvas, false);
    }

    public void draw(Canvas canvas, boolean isDrawHelpeTool) {
        // With no lines, nothing is drawn and the geometry and callbacks are not updated.
        if (!parseText()) {
            return;
        }
        drawText(canvas);
        drawComponent(canvas, isDrawHelpeTool);
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, isDrawHelpTool());
    }

    @Override
    public StickerBean getData() {
        return textStickerBean;
    }

    protected boolean parseText() {
        // isEmpty is true for null or "". split drops trailing empty strings, so content of only
        // newlines gives no lines and returns false, while "a\n\nb" gives three lines with a blank
        // middle one.
        if (TextUtils.isEmpty(mTextOptionBean.getContent())) {
            return false;
        }
        mTextContents.clear();
        for (String content : mTextOptionBean.getContent().split("\n")) {
            mTextContents.add(content);
        }
        return mTextContents.size() > 0;
    }

    private void drawComponent(Canvas canvas, boolean isDrawHelpTool) {
        // Runs before the early return, so the hit-test rects and callbacks follow the helpBox
        // that drawText has just built, even when no tools are drawn.
        adjustPosition();
        if (!isDrawHelpTool) return;

        canvas.save();
        // The box and icons are turned with the text but not scaled by the canvas, so the icons
        // keep their size.
        canvas.rotate(rotate, helpBox.centerX(), helpBox.centerY());

        canvas.drawRoundRect(helpBox, 10, 10, helpBoxPaint);

        canvas.drawBitmap(rightTopBit, null, rightTopRect, null);
        canvas.drawBitmap(rightBottomBit, null, rightBottomRect, null);
        canvas.drawBitmap(leftBottomBit, null, leftBottomRect, null);
        canvas.drawBitmap(leftTopBit, null, leftTopRect, null);

        canvas.restore();

    }

    /**
     * Measures every line, then centres the whole block on (layout_x, layout_y) and draws it
     * there.
     */
    public void drawText(Canvas canvas) {

        int center_x = (int) layout_x;
        int center_y = (int) layout_y;

        mTextRect.set(0, 0, 0, 0);

        Rect textSize = new Rect();
        Paint.FontMetricsInt metricsInt = mPaint.getFontMetricsInt();
        // Every line advances by this font height, whatever glyphs it has.
        int text_height = Math.abs(metricsInt.ascent) + Math.abs(metricsInt.descent);
        for (int i = 0; i < mTextContents.size(); i++) {
            String snippetText = mTextContents.get(i).trim();
            mPaint.getTextBounds(snippetText, 0, snippetText.length(), textSize);
            // A blank line measures 0 high; it is given text_height so it still takes up a row.
            if (textSize.height() <= 0) {
                textSize.set(0, 0, 0, text_height);
            }
            RectUtil.rectAddV(mTextRect, textSize, 0, text_height);
        }

        // Example: a 300x120 block centred on (540, 960) is shifted to top 900 and left 390.
        int offset_y = center_y - mTextRect.height() / 2;
        mTextRect.offset(center_x - mTextRect.width() / 2, offset_y);

        // helpBox is the padded text block scaled by scale. This matches the canvas.scale below,
        // so the box fits the text as drawn.
        helpBox.set(mTextRect.left - border_padding, mTextRect.top - border_padding, mTextRect.right + border_padding, mTextRect.bottom + border_padding);
        RectUtil.scaleRect(helpBox, scale);

        //文字进行旋转

        canvas.save();
        // Scale and rotation pivot on the same centre, so the text stays centred on the box.
        canvas.scale(scale, scale, helpBox.centerX(), helpBox.centerY());
        canvas.rotate(rotate, helpBox.centerX(), helpBox.centerY());
        processTextPaint();
        drawTextOnPosition(canvas, center_x, offset_y, text_height, mPaint);
        if (mTextOptionBean.isEnableBorder()) {
            int color = mTextOptionBean.getBorderColor();
            int border_width = mTextOptionBean.getBorderWidth();
            mBorderPaint.setColor(color);
            mBorderPaint.setStrokeWidth(border_width);
            // The stroke pass uses the same positions after the fill pass, so the outline lies
            // over the filled glyphs.
            drawTextOnPosition(canvas, center_x, offset_y, text_height, mBorderPaint);
        }
        canvas.restore();
    }

    /**
     * The first baseline sits at the block top plus the ascent, and each line moves down by
     * text_height. Example, with block width 300, x = 540 and a 100-wide line: left gravity starts
     * it at 390, right at 590, and any other gravity centres it at 490.
     */
    private void drawTextOnPosition(Canvas canvas, int x, int y, int text_height, Paint paint) {
        int offsetBaseLine = y + Math.abs(paint.getFontMetricsInt().ascent);
        Rect rect = new Rect();
        for (int i = 0; i < mTextContents.size(); i++) {
            String snippetText = mTextContents.get(i).trim();
            paint.getTextBounds(snippetText, 0, snippetText.length(), rect);
            int textWidth = rect.width();
            if (mTextOptionBean.getTextGravity() == TextOptionBean.GRAVITY_LEFT) {
                canvas.drawText(snippetText, x - mTextRect.width() / 2, offsetBaseLine, paint);
            } else if (mTextOptionBean.getTextGravity() == TextOptionBean.GRAVITY_RIGHT) {
                canvas.drawText(snippetText, x + mTextRect.width() / 2 - textWidth, offsetBaseLine, paint);
            } else {
                canvas.drawText(snippetText, x - textWidth / 2, offsetBaseLine, paint);
            }
            offsetBaseLine += text_height;
        }
    }

    private void processTextPaint() {
        float shaderRadius = mTextOptionBean.getShadowRadius();
        // A SOLID blur glow is set only for a positive radius; otherwise the filter is cleared, so
        // an earlier glow does not linger.
        if (shaderRadius > 0) {
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(shaderRadius, BlurMaskFilter.Blur.SOLID);
            mPaint.setMaskFilter(blurMaskFilter);
        } else {
            mPaint.setMaskFilter(null);
        }

        boolean boldTypeface = mTextOptionBean.isBold();
        mPaint.setFakeBoldText(boldTypeface);
        mBorderPaint.setFakeBoldText(boldTypeface);
        int textColor = mTextOptionBean.getTextColor();
        mPaint.setColor(textColor);
        // Alpha is stored inverted: 0 gives an opaque 255, and 255 gives fully transparent.
        mPaint.setAlpha(255 - mTextOptionBean.getAlpha());
        TextTypeface textTypeface = mTextOptionBean.getTextTypeface();
        // With no typeface, both paints keep whatever typeface they had last.
        if(textTypeface != null) {
            mPaint.setTypeface(textTypeface.tf);
            mBorderPaint.setTypeface(textTypeface.tf);
        }
    }

    @Override
    public void setData(StickerBean stickerBean) {
        if (stickerBean == null) {
            return;
        }
        // Centres the text in the parent and resets rotation and scale; the parent must already be
        // laid out for these sizes.
        mTotalWidth = parentView.getWidth();

        layout_y = parentView.getHeight() / 2;
        rotate = 0;
        scale = 1f;
        layout_x = mTotalWidth / 2;
        textStickerBean = (TextStickerBean) stickerBean;
        mTextOptionBean = textStickerBean.getTextOptionBean();
        mPaint.setColor(mTextOptionBean.getTextColor());
    }

    @Override
    public void updatePos(final float dx, final float dy) {
        // drawText rebuilds helpBox from layout_x and layout_y, so moving the centre point is what
        // makes the move last past the next draw.
        super.updatePos(dx, dy);
        layout_x += dx;
        layout_y += dy;
    }
}
