/*
 * Renders the text of transformBean as lines centred in the view over a background box. The box is
 * either a solid colour or a horizontal gradient, with square or rounded corners. Each draw runs
 * the same steps in order: split the text into lines, configure both paints, measure and place the
 * box, paint the background, then paint the lines. Each step reads what the one before it left in
 * textContents, textPaint, rect and textRect. getCacheBitmap replays these steps into an offscreen
 * bitmap the size of the box.
 */
package com.melladex.textaddsticker.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.evrato.gifmaker.sticker.utils.DensityUtils
import com.evrato.gifmaker.sticker.utils.RectUtil
import com.ixralio.map.base.BaseApplication
import kotlin.math.abs

class TransformView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    val transformBean = TransformBean()
    private var paint = Paint()
    /**
     * Background box in view coordinates, set in calculateTextArea and read by drawBack and
     * getCacheBitmap.
     */
    private val rect = RectF()
    private var textRect = Rect()
    private val textPaint = Paint()
    private val textContents = mutableListOf<String>()

    init {
        paint.isAntiAlias = true
        paint.color = Color.YELLOW
        textPaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawContent(canvas)
    }

    /**
     * The order matters because measuring uses the text size set in setPaint, and drawing uses the
     * rects from measuring.
     */
    private fun drawContent(canvas: Canvas?){
        parseText()
        setPaint()
        calculateTextArea()
        drawBack(canvas)
        drawText(canvas)
    }

    private fun setPaint(){
        val gradient = transformBean.gradient
        if (gradient != null && gradient.valid) {
            // The gradient runs across the whole view width, not just the box width, so a narrow
            // box shows only the middle of it.
            val linearGradient = LinearGradient(
                0f, 0f,
                measuredWidth.toFloat(), 0f,
                gradient.colors, gradient.positions, gradient.tileMode
            )
            paint.shader = linearGradient
        } else {
            paint.shader = null
            paint.color = transformBean.backColor
        }
        // Alpha is applied after the colour because setting a colour also replaces the alpha.
        paint.alpha = transformBean.backAlpha
        textPaint.color = transformBean.textColor
        textPaint.alpha = transformBean.textAlpha
        textPaint.typeface = transformBean.typeface
        textPaint.textSize = DensityUtils.sp2px(BaseApplication.context, transformBean.textSize.toInt()).toFloat()
    }

    private fun drawText(canvas: Canvas?){
        val fontMetricsInt = textPaint.fontMetricsInt!!
        val height = Math.abs(fontMetricsInt.top) + Math.abs(fontMetricsInt.bottom)
        // For example, with top -30 and bottom 8, the height is 38 and the baseline is 11 + 19 =
        // 30, so the first line's ascent starts at textRect.top.
        val baseline = Math.abs((fontMetricsInt.bottom + fontMetricsInt.top) / 2) + (height / 2)
        val left = textRect.left
        var top = baseline + textRect.top
        for (line in textContents) {
            canvas!!.drawText(line, left.toFloat(), top.toFloat(), textPaint)
            top += height
        }
    }

    private fun drawBack(canvas: Canvas?){
        val radius = transformBean.radius.toFloat()
        if (radius == 0f) {
            canvas?.drawRect(rect, paint)
        } else {
            canvas?.drawRoundRect(rect, radius, radius, paint)
        }
    }

    private fun calculateTextArea() {
        textRect.set(0, 0, 0, 0)
        val rect = Rect()
        val fontMetricsInt: Paint.FontMetricsInt = textPaint.fontMetricsInt
        val textHeight: Int = abs(fontMetricsInt.top) + abs(fontMetricsInt.bottom)
        for (i in textContents.indices) {
            val line = textContents[i].trim()
            textPaint.getTextBounds(line, 0, line.length, rect)
            // A blank line has empty bounds, so it gets a full line height and still takes up
            // vertical space.
            if (rect.height() <= 0) {
                //需要去添加空格的时候
                rect.set(0, 0, 0, textHeight)
            }
            RectUtil.rectAddV(textRect, rect, 0, textHeight)
        }

        //计算绘制文本矩形框
        val leftPadding = DensityUtils.dp2px(BaseApplication.context, transformBean.leftPadding)
        val topPadding = DensityUtils.dp2px(BaseApplication.context, transformBean.topPadding)
        val rightPadding = DensityUtils.dp2px(BaseApplication.context, transformBean.rightPadding)
        val bottomPadding = DensityUtils.dp2px(BaseApplication.context, transformBean.bottomPadding)
        val w = leftPadding + textRect.width() + rightPadding
        val h = topPadding + textRect.height() + bottomPadding
        // The box is centred in the view. For example, a view width of 1080 and w of 400 give left
        // = 340.
        val left: Float = (measuredWidth - w) / 2f
        val top: Float = (measuredHeight - h) / 2f
        this.rect.set(left, top, left + w, top + h)
        // Moves textRect from the origin to inside the box, past the left and top padding.
        textRect.offset((this.rect.left + leftPadding).toInt(), (this.rect.top + topPadding).toInt())
    }

    private fun parseText() {
        textContents.clear()
        // The text is split only on newline. Empty text gives one empty line, and consecutive
        // newlines give blank lines.
        val chunks = transformBean.text.split("\n")
        for (c in chunks) {
            textContents.add(c)
        }
    }

    fun getCacheBitmap(): Bitmap {
        // The size comes from the rect left by the last measurement, so the view must have drawn
        // at least once first, because createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(rect.width().toInt(), rect.height().toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.save()
        // Shifts drawing so the box's top-left corner lands at the bitmap origin.
        canvas.translate(-rect.left, -rect.top)
        drawContent(canvas)
        canvas.restore()
        return bitmap
    }
}
