/*
 * Fills the view with a rounded rectangle painted by the linear-gradient shader built in
 * setGradientBean. When the gradient is not valid, a black 2-pixel outline is drawn on top.
 * Nothing is drawn until a gradient has been set.
 */
package com.melladex.textaddsticker.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.valdano.library.utils.DensityUtils
import com.evrato.gifmaker.sticker.bean.Gradient

class GradientView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    val paint = Paint()
    val borderPaint = Paint()
    val rectF = RectF()
    var radius = DensityUtils.dp2px(3)

    var gradient: Gradient? = null

    init {
        paint.isAntiAlias = true
        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = 2f
        borderPaint.color = Color.BLACK
    }

    fun setGradientBean(gradient: Gradient) {
        this.gradient = gradient
        // start_y and end_y fill LinearGradient's x slots, while start_x and end_x fill its y
        // slots. The shader is built once here and is not rebuilt when the view resizes.
        val shader = LinearGradient(
            gradient.start_y, gradient.start_x,
            gradient.end_y, gradient.end_x,
            gradient.colors, gradient.positions, gradient.tileMode
        )
        paint.shader = shader
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val gradient = gradient ?: return
        // The rectangle is refreshed on every draw so that it follows the current measured size.
        rectF.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        if (gradient.valid) {
            canvas?.drawRoundRect(rectF,radius.toFloat(),radius.toFloat(),paint)
        }else {
            // The fill is the same as in the valid case; only the border below is added.
            canvas?.drawRoundRect(rectF,radius.toFloat(),radius.toFloat(),paint)
            canvas?.drawRoundRect(rectF,radius.toFloat(),radius.toFloat(), borderPaint)
        }
    }

}
