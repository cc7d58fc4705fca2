/*
 * Draws a multi-line text sticker on a canvas, together with a rounded help box and delete and
 * rotate buttons, and applies drag, rotate and scale gestures to it. On each draw, parseText
 * splits the option bean's content into lines. drawText then measures those lines around the
 * anchor (layout_x, layout_y) by gravity, derives helpBox and draws the text scaled and rotated.
 * After that, drawContent places the buttons on helpBox's corners. updatePos, updateRotateAndScale
 * and resetParams change the shared anchor, scale and rotation that the next draw reads, and a
 * bean must be set before draw or resetParams.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.xinlan.imageeditlibrary.dragon.EditorItemImpl;
import com.xinlan.imageeditlibrary.dragon.TextStickerOptionBean;
import com.xinlan.imageeditlibrary.dragon.TextTypeface;
import com.xinlan.imageeditlibrary.editimage.utils.RectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字贴图的Item
 */
public class TextStickerItem extends EditorItemImpl {

    /**
     * Supplies content, colour, gravity, shadow, bold, alpha and typeface, and is read again on
     * every draw.
     */
    private TextStickerOptionBean mTextStickerOptionBean;
    /**
     * Holds the content lines and is rebuilt by parseText on each draw.
     */
    private List<String> mTextContents = null;


    /**
     *  文字组件的内边距
     */
    public static final int PADDING = 32;

    /**
     * Unscaled bounds of all lines, offset to canvas position by drawText.
     */
    public Rect mTextRect = new Rect();

    /**
     * 文字内容放置在哪个位置，左右中
     */
    public float layout_x = 0;
    /**
     * layout_x is the left edge for gravity 1, the right edge for gravity 2 and the centre
     * otherwise; layout_y is the vertical centre of the text block.
     */
    public float layout_y = 0;

    public TextPaint mPaint = new TextPaint();


    private int mTotalWidth;

    public TextStickerItem(Context context) {
        super(context);
        this.mContext = context;
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(80);
        mPaint.setAntiAlias(true);
        // Left alignment is the setting that stays, so each x passed to drawText is a line's left
        // edge and gravity offsets are computed by hand.
        mPaint.setTextAlign(Paint.Align.LEFT);

        this.mTextContents = new ArrayList<String>(2);
        helpBox = new RectF();
        rotateRect = new RectF();
        deleteRect = new RectF();

        // Gives the rotate button a size before the first draw; drawContent resets it from
        // helpBox.
        rotateRect.set(0, 0, helpToolsRect.right, helpToolsRect.bottom);
        detectDeleteRect = new RectF();
        detectRotateRect = new RectF();

        setDrawHelpTool(true);
    }

    public TextStickerOptionBean getTextStickerOptionBean() {
        return mTextStickerOptionBean;
    }

    public void setTextStickerOptionBean(TextStickerOptionBean textStickerOptionBean) {
        this.mTextStickerOptionBean = textStickerOptionBean;
        // The colour is also reapplied in drawText each frame, so later bean changes still show.
        mPaint.setColor(textStickerOptionBean.getTextColor());
    }

    public void draw(Canvas canvas) {
        // With empty content nothing is drawn, not even the help box.
        if (!parseText()) {
            return;
        }

        // drawText must run first because it sets the helpBox that drawContent reads.
        drawText(canvas);
        drawContent(canvas);
    }

    protected boolean parseText() {
        if (TextUtils.isEmpty(mTextStickerOptionBean.getContent())) {
            return false;
        }
        mTextContents.clear();
        // split drops trailing empty strings, so "a\n\n" gives one line and "\n" gives none,
        // making this return false; "a\n\nb" keeps an empty middle line.
        String[] contents = mTextStickerOptionBean.getContent().split("\n");
        for (String str : contents) {
            mTextContents.add(str);
        }
        return mTextContents.size() > 0;
    }

    /**
     * 绘制辅助框以及删除、旋转按钮
     *
     * @param canvas
     */
    private void drawContent(Canvas canvas) {
        // Half the button width, so each button square is centred on a corner: delete on the
        // top-left, rotate on the bottom-right.
        int offest = (helpToolsRect.width() >> 1);
        deleteRect.set(helpBox.left - offest,
                helpBox.top - offest, helpBox.left + offest, helpBox.top + offest);
        rotateRect.set(helpBox.right - offest, helpBox.bottom - offest,
                helpBox.right + offest, helpBox.bottom + offest);

        detectDeleteRect.set(helpBox.left - offest,
                helpBox.top - offest, helpBox.left + offest, helpBox.top + offest);
        detectRotateRect.set(helpBox.right - offest, helpBox.bottom - offest,
                helpBox.right + offest, helpBox.bottom + offest);

        // The detect rects are given mRotate about the box centre so hit tests follow the rotated
        // buttons; deleteRect and rotateRect stay unrotated because canvas.rotate turns them when
        // drawn.
        RectUtil.rotateRect(detectDeleteRect, helpBox.centerX(), helpBox.centerY(), mRotate);
        RectUtil.rotateRect(detectRotateRect, helpBox.centerX(), helpBox.centerY(),
                mRotate);

        // Hit areas are refreshed even when the help tool is hidden.
        if (!isDrawHelpTool()) {
            return;
        }

        canvas.save();
        canvas.rotate(mRotate, helpBox.centerX(), helpBox.centerY());
        canvas.drawRoundRect(helpBox, 10, 10, helpBoxPaint);

        canvas.drawBitmap(deleteBit, null, deleteRect, null);
        canvas.drawBitmap(rotateBit, null, rotateRect, null);

        canvas.restore();
    }

    public void drawText(Canvas canvas) {
        int x = (int) layout_x, y = (int) layout_y;
        mTextRect.set(0, 0, 0, 0);
        Rect tempRect = new Rect();
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // top is negative, so this sums ascent and descent; for example, top -76 and bottom 20
        // give 96.
        int fontHeight = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom);
        for (int i = 0; i < mTextContents.size(); i++) {
            String content = mTextContents.get(i).trim();
            mPaint.getTextBounds(content, 0, content.length(), tempRect);
            // A blank line has zero-height bounds and is given fontHeight so it still takes
            // vertical space.
            if (tempRect.height() <= 0)
                tempRect.set(0, 0, 0, fontHeight);
            RectUtil.rectAddV(mTextRect, tempRect, 0, fontHeight);
        }

        // Moves y from the block's centre to its top; for example, layout_y 500 with a 200-high
        // block gives 400.
        y = y - mTextRect.height() / 2;

        // 根据位置摆放字体显示（1 左对齐，2 右对齐，其余居中）
        if (mTextStickerOptionBean.getTextGravity() == 1) {
            // 左对齐就自己的就好
            mTextRect.offset(x, y);
        } else if (mTextStickerOptionBean.getTextGravity() == 2) {
            // 右对齐，rect的右边缘应该在x=最右边
            mTextRect.offset(x - mTextRect.width(), y);
        } else {
            // 按照中点就对称就行
            mTextRect.offset(x - mTextRect.width()/2, y);
        }


        // Pads the text by 32 px on every side before scaling.
        helpBox.set(mTextRect.left - PADDING, mTextRect.top - PADDING, mTextRect.right + PADDING,
                mTextRect.bottom + PADDING);

        // The box and the canvas are scaled about the same centre, so the padded box stays around
        // the scaled text.
        RectUtil.scaleRect(helpBox, mScale);
        canvas.save();
        canvas.scale(mScale, mScale, helpBox.centerX(), helpBox.centerY());
        canvas.rotate(mRotate, helpBox.centerX(), helpBox.centerY());


        float shadowRadius = mTextStickerOptionBean.getShadowRadius();
        // mPaint persists between draws, so the mask filter must be cleared explicitly when there
        // is no shadow.
        if (shadowRadius > 0) {
            BlurMaskFilter bmf = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.SOLID);
            mPaint.setMaskFilter(bmf);
        } else {
            mPaint.setMaskFilter(null);
        }


        mPaint.setFakeBoldText(mTextStickerOptionBean.isBold());
        mPaint.setColor(mTextStickerOptionBean.getTextColor());
        // setColor also sets alpha, so this must come after it; the bean's alpha acts as
        // transparency, with 0 fully opaque and 255 invisible.
        mPaint.setAlpha(255 - mTextStickerOptionBean.getAlpha());
        TextTypeface tt = mTextStickerOptionBean.getTextTypeface();
        // With no typeface, the one set by an earlier draw stays.
        if (tt != null) {
            mPaint.setTypeface(tt.tf);
        }

        // First baseline is the block top plus half a line plus PADDING; for example, 400 + 48 +
        // 32 = 480.
        y = y + (fontHeight >> 1) + PADDING;

        Rect drameRect = new Rect();
        for (int i = 0; i < mTextContents.size(); i++) {
            String content = mTextContents.get(i).trim();
            mPaint.getTextBounds(content, 0, content.length(), drameRect);
            int realWidth = drameRect.width();
            if (mTextStickerOptionBean.getTextGravity() == 1) {
                // 左对齐就自己的就好
                canvas.drawText(content, x, y, mPaint);
            } else if (mTextStickerOptionBean.getTextGravity() == 2) {
                // 右对齐，rect的右边缘应该在x=最右边
                canvas.drawText(content, x - realWidth, y, mPaint);
            } else {
                // 按照中点就对称就行
                canvas.drawText(content, x - realWidth/2, y, mPaint);
            }
            // Each following baseline sits one fontHeight lower.
            y += fontHeight;

        }

        // Pairs with the save before scaling, so scale and rotation do not leak into drawContent.
        canvas.restore();
    }


    /**
     * 移动更新
     */
    public void updatePos(final float dx, final float dy) {
        // Shifts the anchor and every cached rect so that hit tests are correct before the next
        // draw.
        layout_x += dx;
        layout_y += dy;
        helpBox.offset(dx, dy);
        deleteRect.offset(dx, dy);
        rotateRect.offset(dx, dy);

        detectRotateRect.offset(dx, dy);
        detectDeleteRect.offset(dx, dy);
    }

    /**
     * For w = 1080 the anchor x becomes 54, 1026 or 540 by gravity (integer division); y is
     * centred, and rotation and scale are cleared.
     */
    public void resetParams(int w, int h) {
        mTotalWidth = w;
        layout_y = h / 2;
        mRotate = 0;
        mScale = 1;

        if (mTextStickerOptionBean.getTextGravity() == 1) {
            layout_x = (mTotalWidth / 20);
        } else if (mTextStickerOptionBean.getTextGravity() == 2) {
            layout_x = (mTotalWidth / 20) * 19;
        } else {
            layout_x = (mTotalWidth / 2);
        }
    }

    private float spacing(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void updateRotateAndScale(final float x1, final float y1, final float x2,
                                     final float y2) {
        // c is half of helpBox's diagonal and a is the centre-to-touch distance, so dragging to
        // 1.5 times the half diagonal gives sf = 1.5; helpBox is already scaled, so sf is a
        // relative step.
        float c = (float) Math.sqrt(helpBox.width() * helpBox.width() + helpBox.height() * helpBox.height()) / 2.0f;
        float a = (float) Math.sqrt((x2 - helpBox.centerX())
                * (x2 - helpBox.centerX()) + (y2 - helpBox.centerY())
                * (y2 - helpBox.centerY()));

        float sf = a / c;
        // These three distances are the sides of the triangle formed by the centre, the start
        // touch and the end touch.
        double dis1 = spacing(x1, y1, helpBox.centerX(), helpBox.centerY());
        double dis2 = spacing(x2, y2, x1, y1);
        double dis3 = spacing(x2, y2, helpBox.centerX(), helpBox.centerY());
        // Law of cosines for the angle at the box centre between the start and end touch points.
        // Rounding can push the result just past 1 or -1, and a touch on the centre gives 0/0,
        // which would make acos return NaN, so it is clamped.
        double cosb = (dis1 * dis1 + dis3 * dis3 - dis2 * dis2) / (2 * dis1 * dis3);
        if (cosb > 1 || Double.isNaN(cosb)) {
            System.out.println(" sf:" + sf + " cosB:" + cosb);
            cosb = 1.0;
        } else if (cosb < -1) {
            cosb = -1.0;
        }
        // acos yields 0 to 180 degrees, never negative, so the turn direction is decided below.
        float newRotation = (float) ((Math.acos(cosb) / Math.PI) * 180);

        // 根据起止点相对中心的位置判断旋转方向
        float x0 = x1 - helpBox.centerX();
        float x3 = x2 - helpBox.centerX();
        float y0 = y1 - helpBox.centerY();
        float y3 = y2 - helpBox.centerY();
        // Vertical vectors (x0 or x3 zero) are handled separately, so the slope comparison below
        // never divides by zero.
        if (x0 == 0) {
            if ((x3 > 0 && y0 >= 0 && y3 >= 0) || (x3 < 0 && y0 < 0 && y3 < 0)) {
                newRotation = -newRotation;
            }
        } else if (x3 == 0) {
            if ((x0 < 0 && y0 >= 0 && y3 >= 0) || (x0 > 0 && y0 < 0 && y3 < 0)) {
                newRotation = -newRotation;
            }
        } else if (y0 / x0 < y3 / x3) {
            if ((x0 < 0 && x3 > 0 && y0 >= 0 && y3 >= 0) || (x3 < 0 && x0 > 0 && y0 < 0 && y3 < 0)) {
                newRotation = -newRotation;
            }
        } else {
            if ((x3 < 0 && x0 > 0 && y0 >= 0 && y3 >= 0) || (x3 > 0 && x0 < 0 && y0 < 0 && y3 < 0)) {

            } else {
                newRotation = -newRotation;
            }
        }

        // The scale is cumulative across drag events, kept between MIN_SCALE and MAX_SCALE.
        this.mScale *= sf;
        if (this.mScale < MIN_SCALE) {
            mScale = MIN_SCALE;
        } else if (mScale >= MAX_SCALE) {
            mScale = MAX_SCALE;
        }

        // Rotation accumulates across drag events without wrapping.
        this.mRotate += newRotation;
        // Listeners, when set, receive the new totals after each gesture step.
        if (mTelegramer != null)
            this.mTelegramer.emit(mScale, mRotate);
    }

    @Override
    public void setScale(final float absoluteScale) {
        // Out-of-range values are ignored rather than clamped.
        if (absoluteScale < MIN_SCALE || absoluteScale > MAX_SCALE)
            return;
        // Multiplying by absoluteScale / mScale leaves mScale equal to absoluteScale, up to float
        // rounding.
        float deltaScale = absoluteScale / mScale;
        this.mScale *= deltaScale;
    }

    @Override
    public void setRotate(final float absoluteRotate) {
        // Sets the rotation outright and, unlike gestures, sends no event.
        this.mRotate = absoluteRotate;
    }

    @Override
    public int getType() {
        return TYPE_TEXT;
    }
}
