/*
 * Draws a speech-bubble sticker: a background image from assets stretched to the style template's
 * size, with text laid out inside the template's text bounds. setData centers helpBox on the
 * parent view. Each draw applies any pending size change, translates into the box, draws the
 * background, fits the font to the text area, then draws the fill layout and the stroke layout.
 * Flags on the BubbleBean (changeRange, replaceBack, needCalculate) gate the costly steps and are
 * reset once their step runs, so callers set a flag to force that step again. layout_x and
 * layout_y track the box center across moves.
 */
package com.evrato.gifmaker.sticker.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.evrato.gifmaker.sticker.bean.BlurredBean;
import com.evrato.gifmaker.sticker.bean.BubbleBean;
import com.evrato.gifmaker.sticker.bean.FontBean;
import com.evrato.gifmaker.sticker.bean.Gradient;
import com.evrato.gifmaker.sticker.bean.ShadowBean;
import com.evrato.gifmaker.sticker.bean.StickerBean;
import com.evrato.gifmaker.sticker.bean.StrokeBean;
import com.evrato.gifmaker.sticker.bean.StyleTemplateBean;
import com.evrato.gifmaker.sticker.utils.BitmapRecycleUtils;
import com.evrato.gifmaker.sticker.utils.DensityUtils;

import java.io.IOException;

public class BubbleStickerItem extends EditorItemImpl {

    private BubbleBean bubbleBean;
    /**
     * Center of the sticker in parent-view coordinates; setData sets it, updatePos shifts it, and
     * changeRange re-centers the box on it.
     */
    public float layout_x = 0;  //当前的中心点的位置
    public float layout_y = 0;
    private int totalWidth;
    /**
     * The fill layout and its stroke twin are built together in calculateTextSize from the same
     * content, width and alignment, so the outline lines up with the fill.
     */
    private StaticLayout mStaticLayout;
    private TextPaint mBorderPaint = new TextPaint();
    private StaticLayout mBorderStaticLayout;
    private TextPaint mTextPaint = new TextPaint();
    private TextPaint mTextBorderPaint = new TextPaint();
    /**
     * Cached between draws, reloaded only when the bean's replaceBack flag is set, and recycled in
     * destroy.
     */
    private Bitmap backBitmap;
    /**
     * Text origin inside the box as {x, y}, reused while the bean's needCalculate flag is false.
     */
    private float[] bounds;

    /**
     * The detect rects are copies rather than the same objects, so changing one set leaves the
     * other as it was.
     */
    public BubbleStickerItem(Context mContext, View parentView) {
        super(mContext, parentView);
        this.mContext = mContext;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(1.0f);
        mBorderPaint.setAntiAlias(true);
        mTextPaint.setAntiAlias(true);
        mTextBorderPaint.setAntiAlias(true);
        // This paint strokes glyph outlines; processTextPaint takes its color and width from the
        // bean's StrokeBean.
        mTextBorderPaint.setStyle(Paint.Style.STROKE);

        helpBox = new RectF();

        rightTopRect = new RectF(-button_width_half, -button_width_half, button_width_half, button_width_half);
        leftTopRect = new RectF(-button_width_half, -button_width_half, button_width_half, button_width_half);
        leftBottomRect = new RectF(-button_width_half, -button_width_half, button_width_half, button_width_half);
        rightBottomRect = new RectF(-button_width_half, -button_width_half, button_width_half, button_width_half);

        detectRightTopRect = new RectF(rightTopRect);
        detectLeftTopRect = new RectF(leftTopRect);
        detectLeftBottomRect = new RectF(leftBottomRect);
        detectRightBottomRect = new RectF(rightBottomRect);

        // A new bubble shows its outline and corner buttons until this is turned off.
        setDrawHelpTool(true);
    }

    /**
     * Delegates with the item's own help-tool flag; the overload lets a caller choose the flag for
     * a single call.
     */
    @Override
    public void draw(Canvas canvas) {
        draw(canvas, isDrawHelpTool());
    }

    public void draw(Canvas canvas, boolean isDrawHelpeTool) {
        // The pending size change is applied before anything is drawn, so the box and handles
        // match the new template in this same frame.
        if (bubbleBean.getChangeRange()) {
            changeRange(bubbleBean);
            bubbleBean.setChangeRange(false);
        }
        // restoreToCount(sc) later drops this layer together with the matrix set next.
        int sc = canvas.saveLayer(0, 0, parentView.getWidth(), parentView.getHeight(), helpBoxPaint);
        canvas.setMatrix(mMatrix);
        if (isDrawHelpeTool) {
            canvas.drawRoundRect(helpBox, 10, 10, helpBoxPaint);
        }

        //移动到 相框的位置  当前画布 是整个相框
        canvas.save();
        // Shifting the origin to the box's top-left lets the template's background size and text
        // bounds, which are relative to the box, be used directly.
        canvas.translate(helpBox.left, helpBox.top);
        // Order matters here: calculateTextSize builds mStaticLayout over mTextPaint, and
        // processTextPaint then restyles that same paint before the layout draws.
        bounds = calculateTextSize(bubbleBean);
        backBitmap = getBackBitmap(bubbleBean);
        // A failed asset load leaves no bitmap, and the background is then skipped.
        if (backBitmap != null && !backBitmap.isRecycled()) {
            RectF bRect = getBackRange(bubbleBean);
            canvas.drawBitmap(backBitmap, null, bRect, bitmapPaint);
        }

        //移动到 绘图位置 此时canvas 绘图位置原点是（0，0）
        canvas.translate(bounds[0], bounds[1]);
        // Styles are reapplied every frame after layout, so changes to shadow, blur, stroke or
        // gradient show up without redoing the fit.
        processTextPaint(bubbleBean);
        if (mStaticLayout != null) {
            mStaticLayout.draw(canvas);
        }
        // The stroke layout draws after the fill so the outline lies on top of the glyphs; without
        // a StrokeBean only the fill is drawn.
        if (bubbleBean.getStrokeBean() != null) {
            if (mBorderStaticLayout != null) {
                mBorderStaticLayout.draw(canvas);
            }
        }
        canvas.restore();

        //还原画布到 相框的画布
        canvas.restoreToCount(sc);
        // Handles are drawn after the layer is restored, so they use the canvas transform from
        // before setMatrix and sit at the detect rects' own coordinates.
        if (isDrawHelpeTool) {
            canvas.drawBitmap(rightTopBit, null, detectRightTopRect, bitmapPaint);
            canvas.drawBitmap(rightBottomBit, null, detectRightBottomRect, bitmapPaint);
            canvas.drawBitmap(rightBottomBit, null, detectLeftTopRect, bitmapPaint);
            canvas.drawBitmap(leftBottomBit, null, detectLeftBottomRect, null);
        }
    }

    /**
     * The background spans the full template size from the box origin, which matches the helpBox
     * size that setData and changeRange compute.
     */
    private RectF getBackRange(BubbleBean bubbleBean) {
        StyleTemplateBean styleTemplateBean = bubbleBean.getStyleTemplateBean();
        int widht = styleTemplateBean.getWidth();
        int height = styleTemplateBean.getHeight();
        return new RectF(0, 0, widht, height);
    }

    /**
     * Returns the cached bitmap unless replaceBack is set, and an empty path returns null without
     * touching the cache. On IOException the flag stays set, so the load is tried again on the
     * next draw.
     */
    private Bitmap getBackBitmap(BubbleBean bubbleBean) {
        StyleTemplateBean styleTemplateBean = bubbleBean.getStyleTemplateBean();
        String backPath = styleTemplateBean.getBackImageAddress();
        if (TextUtils.isEmpty(backPath)) {
            return null;
        }
        if (bubbleBean.isReplaceBack()) {
            try {
                backBitmap = BitmapFactory.decodeStream(mContext.getAssets().open(backPath));
                bubbleBean.setReplaceBack(false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return backBitmap;
    }

    /**
     * Shrinks the font one pixel at a time until the laid-out height fits the template's text
     * bounds. For example, top 20 and bottom 120 give maxHeight 100, and a 60-pixel-tall fit gives
     * y = (100 - 60) / 2 + 20 = 40. If no size down to 1 fits, floats[1] stays 0 and the layouts
     * from the last successful fit are kept.
     */
    private float[] calculateTextSize(BubbleBean bubbleBean) {
        if (!bubbleBean.isNeedCalculate()) {
            return bounds;
        }
        float[] floats = new float[2];
        String content = bubbleBean.getContent();
        int textSize = bubbleBean.getTextSize();
        StyleTemplateBean styleTemplateBean = bubbleBean.getStyleTemplateBean();
        float left = styleTemplateBean.getBounds_left();
        float top = styleTemplateBean.getBounds_top();
        float right = styleTemplateBean.getBounds_right();
        float bottom = styleTemplateBean.getBounds_bottom();
        //获取绘图的x 起点
        floats[0] = left;
        float maxWidth = right - left;
        float maxHeight = bottom - top;
        // The bean's size is in sp; converting it to pixels makes the loop step in pixels.
        int realTextSize = DensityUtils.sp2px(mContext, textSize);
        FontBean font = bubbleBean.getFont();
        // With no font set, both paints keep whatever typeface they had from an earlier call.
        if (font != null && font.getTypeface() != null) {
            mTextPaint.setTypeface(font.getTypeface());
            mTextBorderPaint.setTypeface(font.getTypeface());
        }
        Layout.Alignment alignment;
        int align = bubbleBean.getAlign();
        // 0 means start-aligned and 1 means centered, while 2 and any other value fall through to
        // ALIGN_OPPOSITE.
        switch (align) {
            case 0:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 1:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
            default:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        // 逐步缩小字号，直到文字高度能放进气泡的文字区域
        while (realTextSize > 0) {
            mTextPaint.setTextSize(realTextSize);
            // The layout uses no extra line spacing and no font padding, and the width is
            // truncated to an int.
            StaticLayout staticLayout = new StaticLayout(content, mTextPaint, (int) maxWidth, alignment, 1, 0, false);
            float height = staticLayout.getHeight();
            //优先保证当前文字的垂直绘图方向居中
            if (height <= maxHeight) {
                mStaticLayout = staticLayout;
                mTextBorderPaint.setTextSize(realTextSize);
                mBorderStaticLayout = new StaticLayout(content, mTextBorderPaint, (int) maxWidth, alignment, 1, 0, false);
                floats[1] = (maxHeight - height) / 2 + top;
                break;
            }
            realTextSize--;
        }
        // The flag is cleared even when nothing fit, so the fit is not retried until the flag is
        // set again.
        bubbleBean.setNeedCalculate(false);
        return floats;
    }

    /**
     * Each shadow, blur and shader setting is either applied or explicitly reset, so removing an
     * effect from the bean clears it on the next draw.
     */
    private void processTextPaint(BubbleBean bubbleBean) {
        ShadowBean shadowBean = bubbleBean.getShadowBean();
        if (shadowBean != null) {
            mTextPaint.setShadowLayer(shadowBean.getShadowRadius(), shadowBean.getShadowDx(), shadowBean.getShadowDy(), shadowBean.getShadowColor());
        } else {
            mTextPaint.setShadowLayer(0, 0, 0, 0);
        }
        BlurredBean blurredBean = bubbleBean.getBlurredBean();
        if (blurredBean != null) {
            // SOLID keeps the glyph interior solid and blurs only outside the edge.
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blurredBean.getBlurred(), BlurMaskFilter.Blur.SOLID);
            mTextPaint.setMaskFilter(blurMaskFilter);
        } else {
            mTextPaint.setMaskFilter(null);
        }
        StrokeBean strokeBean = bubbleBean.getStrokeBean();
        // Keeps the stroke size in step with the size the fit loop chose.
        mTextBorderPaint.setTextSize(mTextPaint.getTextSize());
        if (strokeBean != null) {
            mTextBorderPaint.setColor(strokeBean.getStrokeColor());
            mTextBorderPaint.setStrokeWidth(strokeBean.getStrokeWidth());
        }
        Gradient gradient = bubbleBean.getGradient();
        // A valid gradient overrides the plain text color; otherwise the shader is cleared so the
        // color takes effect.
        if (gradient != null && gradient.getValid()) {
            LinearGradient linearGradient = new LinearGradient(gradient.getStart_x(), gradient.getStart_y(), gradient.getEnd_x(), gradient.getEnd_y(), gradient.getColors(), gradient.getPositions(), gradient.getTileMode());
            mTextPaint.setShader(linearGradient);
        } else {
            mTextPaint.setColor(bubbleBean.getTextColor());
            mTextPaint.setShader(null);
        }
        // Alpha comes after the color because setColor also replaces alpha with the color's own
        // alpha.
        mTextPaint.setAlpha(bubbleBean.getAlpha());
        mTextPaint.setFakeBoldText(bubbleBean.getTextBold());
    }

    @Override
    public StickerBean getData() {
        return bubbleBean;
    }

    /**
     * Ignores null, resets rotation and scale, then centers the box on the parent. For example, a
     * 1080x1920 parent and a 400x200 template give center (540, 960) and box (340, 860, 740,
     * 1060). Halving is integer division, so a 401-wide template still gives a 400-wide box, and
     * an unlaid-out parent of size 0 centers the box on the origin.
     */
    @Override
    public void setData(StickerBean t) {
        if (t == null) return;
        totalWidth = parentView.getWidth();
        layout_y = parentView.getHeight() / 2;
        layout_x = totalWidth / 2;
        rotate = 0f;
        scale = 1f;
        // Any StickerBean that is not a BubbleBean makes this cast throw ClassCastException.
        bubbleBean = (BubbleBean) t;
        StyleTemplateBean styleTemplateBean = bubbleBean.getStyleTemplateBean();
        float left = layout_x - styleTemplateBean.getWidth() / 2;
        float top = layout_y - styleTemplateBean.getHeight() / 2;
        float right = layout_x + styleTemplateBean.getWidth() / 2;
        float bottom = layout_y + styleTemplateBean.getHeight() / 2;
        helpBox.set(left, top, right, bottom);
        adjustPosition();
    }

    /** 边框改变时重新计算范围 **/
    private void changeRange(BubbleBean mBuddle) {
        // Keeps the current center and resizes the box to the new template, using the same integer
        // halving as setData.
        StyleTemplateBean styleTemplateBean = mBuddle.getStyleTemplateBean();
        float left = layout_x - styleTemplateBean.getWidth() / 2;
        float top = layout_y - styleTemplateBean.getHeight() / 2;
        float right = layout_x + styleTemplateBean.getWidth() / 2;
        float bottom = layout_y + styleTemplateBean.getHeight() / 2;
        helpBox.set(left, top, right, bottom);
        adjustPosition();
    }

    /**
     * Also moves the tracked center, so a later changeRange re-centers at the moved position.
     */
    @Override
    public void updatePos(float dx, float dy) {
        super.updatePos(dx, dy);
        layout_x += dx;
        layout_y += dy;
    }

    /**
     * Recycles the cached background after the base cleanup.
     */
    @Override
    public void destroy() {
        super.destroy();
        BitmapRecycleUtils.recyle(backBitmap);
    }
}
