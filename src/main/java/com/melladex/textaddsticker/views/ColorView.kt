package com.melladex.textaddsticker.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A colour swatch: a rounded rect filling the view. The radius is in pixels (0 = square corners).
 */
class ColorView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    private val paint = Paint()
    private val rectF = RectF()
    private var radius = 0

    init {
        paint.isAntiAlias = true
        paint.color = Color.WHITE
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setRadius(radius: Int) {
        this.radius = radius
        invalidate()
    }

    /**
     * Recolours the swatch rather than laying a square background behind it.
     */
    override fun setBackgroundColor(color: Int) {
        setColor(color)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rectF.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
    }
}
