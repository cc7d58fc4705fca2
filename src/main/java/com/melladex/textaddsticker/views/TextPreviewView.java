/*
 * Previews a text sticker described by a TextStickerOptionBean in two ways. update() copies
 * colour, opacity, bold, blur, typeface, alignment and content onto the TextView itself so the
 * superclass renders it. onDraw then draws the same content again, line by line, with its own fill
 * paint and an optional stroke paint. A bean must be set before update() is called, and onMeasure
 * must run before onDraw so the cached size is known. All touches are consumed.
 */
package com.melladex.textaddsticker.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.evrato.gifmaker.sticker.bean.TextTypeface;
import com.ixralio.common_library.utils.DensityUtils;
import com.ixralio.map.base.BaseApplication;
import com.melladex.textaddsticker.model.text.TextStickerOptionBean;

import java.util.ArrayList;
import java.util.List;

public class TextPreviewView extends AppCompatTextView {

    /**
     * Holds the lines of the current content, rebuilt by parseText on each onDraw.
     */
    private List<String> mTextContents = new ArrayList<>();

    private Paint mPaint;
    private Paint mBorderPaint;
    private Context mContext;

    private TextStickerOptionBean mTextStickerOptionBean;

    /**
     * Cached by onMeasure; onDraw positions text from these values.
     */
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    public static final int TEXT_SIZE = 32;


    public int default_text_size;


    public TextPreviewView(Context context) {
        super(context);
        init(context);
    }

    public TextPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextPreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        mContext = context;

        // 64dp in px, the text size of the onDraw paints, which differs from the 32sp TEXT_SIZE
        // that update() puts on the TextView's own paint.
        default_text_size = DensityUtils.dp2px(context, 64);

    }

    /**
     * Called at the start of every onDraw, so each draw starts from fresh paints and no option
     * from an earlier bean carries over.
     */
    private void initPaint() {
        mPaint = new TextPaint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(default_text_size);
        mPaint.setDither(true);

        mBorderPaint = new TextPaint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setTextSize(default_text_size);
        mBorderPaint.setDither(true);
    }

    public void setTextStickerOptionBean(TextStickerOptionBean textStickerOptionBean) {
        mTextStickerOptionBean = textStickerOptionBean;
        // Only a null bean triggers a redraw here, and onDraw then clears the view; a non-null
        // bean shows once update() is called.
        if (textStickerOptionBean == null) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasuredWidth = getMeasuredWidth();
        mMeasuredHeight = getMeasuredHeight();
    }


    public void update() {
        setTextColor(mTextStickerOptionBean.getTextColor());
        // The bean stores alpha inverted, so 0 is fully opaque and 255 is transparent; for
        // example, 55 gives (255-55)/255 ≈ 0.78.
        setAlpha((255 - mTextStickerOptionBean.getAlpha()) / 255f);
        TextPaint paint = getPaint();
        paint.setTextSize(DensityUtils.sp2px(BaseApplication.context,TEXT_SIZE));

        paint.setFakeBoldText(mTextStickerOptionBean.isBold());

        float shadowRadius = mTextStickerOptionBean.getShadowRadius();
        if (shadowRadius > 0) {
            // SOLID keeps the glyphs solid and adds a blur of shadowRadius px outside their edges.
            // A radius of 0 or less removes any filter left by an earlier update.
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.SOLID);
            paint.setMaskFilter(blurMaskFilter);
        } else {
            paint.setMaskFilter(null);
        }

        TextTypeface textTypeface = mTextStickerOptionBean.getTextTypeface();
        if (textTypeface != null) {
            paint.setTypeface(textTypeface.tf);
        }

        // Gravity codes are 1 for left, 2 for right and anything else for centred; onDraw and
        // drawText use the same codes.
        if (mTextStickerOptionBean.getTextGravity() == 1) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (mTextStickerOptionBean.getTextGravity() == 2) {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
        }

        setText(mTextStickerOptionBean.getContent());
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        if (mTextStickerOptionBean == null) {
            // With no bean the canvas is cleared to transparent, wiping what the superclass drew.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            return;
        }

        initPaint();

        String contentText = mTextStickerOptionBean.getContent();
        if (TextUtils.isEmpty(contentText)) {
            return;
        }

        parseText(contentText);

        mPaint.setColor(mTextStickerOptionBean.getTextColor());
        // setAlpha comes after setColor, so the bean's inverted value replaces the colour's own
        // alpha.
        mPaint.setAlpha(255 - mTextStickerOptionBean.getAlpha());

        mPaint.setFakeBoldText(mTextStickerOptionBean.isBold());

        float shadowRadius = mTextStickerOptionBean.getShadowRadius();
        if (shadowRadius > 0) {
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.SOLID);
            this.mPaint.setMaskFilter(blurMaskFilter);
        } else {
            mPaint.setMaskFilter(null);
        }

        TextTypeface textTypeface = mTextStickerOptionBean.getTextTypeface();
        if (textTypeface != null) {
            mPaint.setTypeface(textTypeface.tf);
            mBorderPaint.setTypeface(textTypeface.tf);
        }

        int lineHeight = getMaxWidthAndHeight()[1]; // 每行文字高度
        int totalHeight = getTotalWidthAndHeight()[1]; // 文字总高度

        float startDrawX;
        if (mTextStickerOptionBean.getTextGravity() == 1) {
            // The anchor x depends on gravity: left lines start at 10% of the width, right lines
            // end at 90%, and centred lines centre on the middle. Integer division comes first, so
            // a 1005px width gives 100 and 900.
            startDrawX = mMeasuredWidth / 10;
        } else if (mTextStickerOptionBean.getTextGravity() == 2) {
            startDrawX = mMeasuredWidth / 10 * 9;
        } else {
            startDrawX = mMeasuredWidth / 2;
        }

        drawText(canvas, lineHeight, totalHeight, startDrawX, mPaint);
        // 描边
        if (mTextStickerOptionBean.isEnableBorder()) {
            mBorderPaint.setColor(mTextStickerOptionBean.getBorderColor());
            mBorderPaint.setStrokeWidth(mTextStickerOptionBean.getBorderWidth());
            // The stroke pass runs after the fill so it lies on top. It lands at the same
            // positions because drawText measures with mPaint whatever paint it draws with.
            drawText(canvas, lineHeight, totalHeight, startDrawX, mBorderPaint);

        }

    }


    private void drawText(Canvas canvas, float lineHeight, int totalHeight, float startDrawX, Paint paint) {
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();

        int top = fontMetrics.top;
        int bottom = fontMetrics.bottom;

        // This is the font's full top-to-bottom span, and half of it moves the first baseline
        // down.
        int textHeight = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom); // 也是 文字高度 (上下边距+中间的内容高度)

        // The baseline of line i is centerY - totalHeight/2 + textHeight/2 + i*lineHeight, with
        // integer halves. Example: height 400, two lines each 60px tall in bounds (totalHeight
        // 120, lineHeight 60) and textHeight 90 give baselines 200-60+45=185 and 245.
        float centerY = mMeasuredHeight / 2;

        Rect rect = new Rect();

        for (int i = 0; i < mTextContents.size(); i++) {
            mPaint.getTextBounds(mTextContents.get(i), 0, mTextContents.get(i).length(), rect);
            int textWidth = rect.width();

            if (mTextStickerOptionBean.getTextGravity() == 1) {
                canvas.drawText(mTextContents.get(i),
                        startDrawX,
                        centerY - totalHeight / 2 + textHeight / 2 + i * lineHeight,
                        paint);

            } else if (mTextStickerOptionBean.getTextGravity() == 2) {
                // Right gravity subtracts the full bound width so the line ends at startDrawX; the
                // centred case subtracts half of it.
                canvas.drawText(mTextContents.get(i),
                        startDrawX-textWidth,
                        centerY - totalHeight / 2 + textHeight / 2 + i * lineHeight,
                        paint);

            } else {
                canvas.drawText(mTextContents.get(i),
                        startDrawX - textWidth / 2,
                        centerY - totalHeight / 2 + textHeight / 2 + i * lineHeight,
                        paint);
            }
        }
    }


    /**
     * The argument is ignored and the content is re-read from the bean; clearing first stops lines
     * from piling up across draws. Java's split drops trailing empty strings, so "a\n\n" yields
     * one line while "a\n\nb" yields three, the middle one empty with zero bound height.
     */
    protected void parseText(String content) {
        mTextContents.clear();
        if (TextUtils.isEmpty(mTextStickerOptionBean.getContent())) {
            return;
        }
        String[] contents = mTextStickerOptionBean.getContent().split("\n");
        for (String str : contents) {
            mTextContents.add(str);
        }
    }

    /**
     * Returns the widest line and the sum of the line bound heights; only the height is read, as
     * totalHeight. Both are 0 when there are no lines.
     */
    private int[] getTotalWidthAndHeight() {
        int[] totalWidthAndHeight = new int[2];

        Rect rect = new Rect();
        for (String content : mTextContents) {
            mPaint.getTextBounds(content, 0, content.length(), rect);
            int textWidth = rect.width();
            int textHeight = rect.height();

            totalWidthAndHeight[0] = Math.max(totalWidthAndHeight[0], textWidth);
            totalWidthAndHeight[1] += textHeight;
        }

        return totalWidthAndHeight;
    }

    /**
     * Returns the widest line and the tallest line; onDraw uses the tallest as the step between
     * baselines.
     */
    public int[] getMaxWidthAndHeight() {

        Rect rect = new Rect();
        int[] maxWidthAndHeight = new int[2];

        for (String content : mTextContents) {
            mPaint.getTextBounds(content, 0, content.length(), rect);
            int textWidth = rect.width();
            int textHeight = rect.height();

            maxWidthAndHeight[0] = Math.max(maxWidthAndHeight[0], textWidth);
            maxWidthAndHeight[1] = Math.max(maxWidthAndHeight[1], textHeight);
        }
        return maxWidthAndHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
