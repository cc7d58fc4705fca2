/*
 * Previews a fixed sample sentence styled by one SpecialEffectBean. setTextBean stores the bean
 * and reconfigures two paints: textPaint for the fill with its color, alpha, bold, shadow and
 * blur, and borderPaint for an outline. onDraw draws the fill and, only when the bean has a
 * stroke, the outline over it at the same spot. Nothing is drawn until a bean is set.
 */
package com.melladex.textaddsticker.model.text

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.ixralio.common_library.utils.DensityUtils

class SpecialEffectView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    private val text = "图片加文字，为喜欢的图片加文字"
    private var x_start = 0f
    private var y_start = 0f
    private val textPaint = Paint()
    private val borderPaint = Paint()
    private var specialEffectBean: SpecialEffectBean? = null

    init {
        textPaint.isAntiAlias = true
        textPaint.textSize = DensityUtils.sp2px(context,14).toFloat()

        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.STROKE
        // Same text size as textPaint so the outline lines up with the fill.
        borderPaint.textSize = DensityUtils.sp2px(context, 14).toFloat()
    }

    fun setTextBean(effectBean: SpecialEffectBean) {
        specialEffectBean = effectBean
        processPaint(effectBean)
        invalidate()
    }

    private fun processPaint(effectBean: SpecialEffectBean) {
        textPaint.color = effectBean.textColor
        val shadowBean = effectBean.shadowBean
        // Alpha is set after color because setting the color also replaces the paint's alpha.
        textPaint.alpha = effectBean.textAlpha
        textPaint.isFakeBoldText = effectBean.textBold
        if (shadowBean != null) {
            textPaint.setShadowLayer(
                shadowBean.shadowRadius,
                shadowBean.shadowDx,
                shadowBean.shadowDy,
                shadowBean.shadowColor
            )
        } else {
            // Shadow and mask filter are cleared when absent so a previous preset's effect does
            // not carry over; borderPaint is left as is, since onDraw skips it when there is no
            // stroke.
            textPaint.clearShadowLayer()
        }
        val strokeBean = effectBean.strokeBean
        if (strokeBean != null) {
            borderPaint.color = strokeBean.strokeColor
            borderPaint.strokeWidth = strokeBean.strokeWidth
        }
        val blurredBean = effectBean.blurredBean
        if (blurredBean != null) {
            val blurMaskFilter = BlurMaskFilter(blurredBean.blurred, BlurMaskFilter.Blur.SOLID)
            textPaint.maskFilter = blurMaskFilter
        } else {
            textPaint.maskFilter = null
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        val effectBean = specialEffectBean?: return
        // Zero marks the start point as not yet computed; it is worked out on the first draw and
        // then reused. Example: height 100, ascent -40 and descent 10 give a baseline at 50 + 25 =
        // 75.
        if (x_start == 0f || y_start == 0f) {
            val rect = Rect()
            textPaint.getTextBounds(text, 0, text.length, rect)
            x_start = ((measuredWidth - rect.width()) / 2).toFloat()
            y_start =
                measuredHeight / 2 + (textPaint.descent() - textPaint.ascent()) / 2
        }
        canvas.drawText(text, x_start, y_start, textPaint)
        if (effectBean.strokeBean != null) {
            canvas.drawText(text, x_start, y_start, borderPaint)
        }
    }
}
