/*
 * Renders a TextGifBean's text inside a background box, scaled and centered to fit the view, and
 * scrolls it left one step per frame while previewing. Setting the bean schedules a redraw. onDraw
 * fits the canvas, applies the bean's font to textPaint, then computes the box, text area and
 * start point, and draws the box and the clipped text. preview() sets the frame total from fps ×
 * duration and starts a handler that advances currentIndex every 1000 / fps ms. calculateRect
 * reads currentIndex and loopCount to place the text, so these fields link the timer to the
 * drawing.
 */
package com.melladex.textaddsticker.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import com.evrato.gifmaker.sticker.utils.DensityUtils
import com.melladex.textaddsticker.bean.TextGifBean

class TextGifView(context: Context, attributeSet: AttributeSet) :
    View(context, attributeSet) {

    /**
     * The setter ignores null, so once a bean is set it cannot be cleared; invalidate is posted so
     * the redraw runs on the UI thread.
     */
    var mTextGifBean: TextGifBean? = null
        set(value) {
            if (value == null) return
            field = value
            post { invalidate() }
        }

    private val backRectF = RectF()
    private val textRectF = RectF()
    private val paint = Paint()
    private val textPaint = Paint()

    private var previewMode = false
    /**
     * Frame number advanced by the handler; it is reset to 0 by preview() and after the last
     * frame.
     */
    private var currentIndex = 0
    /**
     * Total frames for one pass, fps × duration; it stays 0 until preview() is called.
     */
    private var loopCount = 0
    private var offsetX = 0f
    private var translation = 0f

    init {
        paint.isAntiAlias = true
        paint.color = Color.YELLOW
        paint.style = Paint.Style.FILL

        textPaint.isAntiAlias = true
        textPaint.color = Color.GREEN
        textPaint.textSize = 16f
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas ?: return
        var bean = mTextGifBean ?: return
        // The layer is bounded to the measured size, and restoring it at the end also drops the
        // matrix set by adjustCanvas.
        var layerId = canvas.saveLayer(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), textPaint)
        adjustCanvas(bean, canvas)

        // Must run before calculateRect, because getTextBounds and fontMetrics there depend on
        // textPaint's current size.
        processPaint(bean)

        var pair = calculateRect(bean)
        var startX = pair.first
        var startY = pair.second

        canvas.drawRect(backRectF, paint)
        // Confines drawText's translate and clip so they do not affect anything drawn after it.
        var savedId = canvas.save()
        drawText(bean, canvas, startX, startY)
        canvas.restoreToCount(savedId)
        canvas.restoreToCount(layerId)
    }

    private fun processPaint(bean: TextGifBean) {
        var fontBean = bean.font
        textPaint.color = fontBean.textColor
        textPaint.textSize = fontBean.textSize.toFloat()
    }

    private fun drawText(bean: TextGifBean, canvas: Canvas?, startX: Float, startY: Float) {
        // Moves the origin to the text area's top-left so the clip at (0, 0) matches textRectF and
        // startX, startY are relative to the padding.
        canvas!!.translate(DensityUtils.dp2px(context, bean.paddingLeft).toFloat(), DensityUtils.dp2px(context, bean.paddingTop).toFloat())
        canvas?.clipRect(0f, 0f, textRectF.width(), textRectF.height())
        canvas?.drawText(bean.text, startX, startY, textPaint)
    }

    private fun calculateRect(bean: TextGifBean): Pair<Float, Float> {
        backRectF.set(0f, 0f, bean.width.toFloat(), bean.height.toFloat())

        var leftPadding = DensityUtils.dp2px(context, bean.paddingLeft)
        var topPadding = DensityUtils.dp2px(context, bean.paddingTop)
        var rightPadding = DensityUtils.dp2px(context, bean.paddingRight)
        var bottomPadding = DensityUtils.dp2px(context, bean.paddingBottom)

        var right = bean.width - rightPadding
        var bottom = bean.height - bottomPadding

        textRectF.set(leftPadding.toFloat(), topPadding.toFloat(), right.toFloat(), bottom.toFloat())

        var rect = Rect()
        textPaint.getTextBounds(bean.text, 0, bean.text.length, rect)
        // Scroll distance is the wider of the text and the text area, e.g. text 300 px wide in a
        // 200 px area gives 300, enough to move the whole string out.
        translation = Math.max(rect.width().toFloat(), textRectF.width())
        // Frame step is the scroll distance over the frame count, e.g. 300 px over 10 fps × 3 s =
        // 30 frames moves the text 10 px left per frame. Before preview() there are no frames and
        // the text stays still.
        offsetX = if (loopCount == 0) 0f else translation / loopCount

        val fontMetrics = textPaint.fontMetrics
        // With top -20 and bottom 5, distance is -7.5, so a 40 px area puts the baseline at 27.5
        // and the glyphs sit vertically centered.
        val distance = (fontMetrics.bottom + fontMetrics.top) / 2
        val baseLine: Float = Math.abs(distance)
        // Each frame shifts the text further left, e.g. frame 5 with a 10 px step starts at -50.
        val textX: Float = 0f - offsetX * currentIndex
        val textY: Float = textRectF.height() / 2 + baseLine
        return Pair(textX, textY)
    }

    private fun adjustCanvas(bean: TextGifBean, canvas: Canvas?) {
        val viewWidth = measuredWidth - paddingLeft - paddingRight
        val viewHeight = measuredHeight - paddingTop - paddingBottom

        val viewWidthF = viewWidth.toFloat()
        val viewHeightF = viewHeight.toFloat()

        val beanWidthF = bean.width.toFloat()
        val beanHeightF = bean.height.toFloat()

        val viewRatio = viewWidthF / viewHeightF
        val beanRatio = beanWidthF / beanHeightF

        val canvasWidth: Float
        val canvasHeight: Float
        // Letterbox fit. For a 400×400 view and a 200×100 bean, the ratios are 2 > 1, so the
        // canvas is 400×200, offsetY is 100 and the scale is 2.
        if (beanRatio > viewRatio) {
            canvasHeight = viewWidthF / beanRatio
            canvasWidth = viewWidthF
        } else {
            canvasWidth = beanRatio * viewHeightF
            canvasHeight = viewHeightF
        }

        val offsetX = (viewWidthF - canvasWidth) / 2
        val offsetY = (viewHeightF - canvasHeight) / 2

        val scale = canvasWidth / bean.width

        val matrix = Matrix()
        matrix.postScale(scale, scale)
        matrix.postTranslate(offsetX, offsetY)
        // setMatrix replaces the canvas transform rather than combining with it.
        canvas?.setMatrix(matrix)
    }

    /**
     * Uses the looper of the thread that constructs the view. Message 10086 is the only one sent,
     * so removeMessages cancels any pending tick.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // When preview is off, the handler redraws once without rescheduling, so the view
            // shows whatever frame currentIndex holds.
            if (!previewMode) {
                invalidate()
                return
            }

            var bean = mTextGifBean ?: return
            val duration = 1000f / bean.fps
            // Plays once. With fps 10 and duration 3, loopCount is 30 and ticks come every 100 ms;
            // when the index reaches 31, it resets to 0, redraws and stops.
            if (currentIndex > loopCount) {
                currentIndex = 0
                invalidate()
                return
            }
            currentIndex++
            invalidate()
            sendEmptyMessageDelayed(10086, duration.toLong())
        }
    }

    /**
     * Returns before touching any state if no bean is set. Otherwise it cancels the pending tick
     * and restarts from frame 0, and preview(false) still triggers one redraw.
     */
    fun preview(preview: Boolean) {
        handler.removeMessages(10086)
        var bean = mTextGifBean ?: return
        previewMode = preview
        currentIndex = 0
        loopCount = bean.fps * bean.duration
        handler.sendEmptyMessage(10086)

    }
}
