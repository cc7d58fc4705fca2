/*
 * Draws a light grey background and, over it, a card rectangle that keeps the paper's aspect ratio
 * and is centred in the view. The card is filled with the bean's solid colour or a top-to-bottom
 * linear gradient. setSize and setCardPapperBean defer their work with post, so the measured size
 * is known when the rectangle is computed. Nothing but the background is drawn until both a bean
 * and a size exist.
 */
package com.melladex.textaddsticker.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.view.View

import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.CardPapperBean

class CardPaperView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val paint = Paint()
    private var cardBean: CardPapperBean? = null
    private val rect = RectF()

    private var paperSize:Size? = null

    init {
        paint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = context.resources.getColor(R.color.color_theme)
        }
    }

    fun getSize(): Size? = paperSize

    /**
     * A null size is ignored, so the previous size and rectangle stay in effect.
     */
    fun setSize(paperSize: Size?) {
        if (paperSize == null) return
        post {
            this.paperSize = paperSize
            resizeRect(paperSize)
        }
    }

    /**
     * Fits the paper ratio inside the view. For example, a 1000x500 view (ratio 2) with a square
     * paper (ratio 1) gets width 500 and xOffset 250, giving rect (250, 0, 750, 500). Equal ratios
     * fill the whole view.
     */
    private fun resizeRect(paperSize: Size) {
        var viewRatio = measuredWidth * 1f / measuredHeight
        val paperRatio = paperSize.width * 1f / paperSize.height

        // viewRatio > paperRatio
        // 则适配高度
        var dWidth = measuredWidth.toFloat()
        var dHeight = measuredHeight.toFloat()
        if (paperRatio > viewRatio) dHeight = dWidth / paperRatio
        else if (paperRatio < viewRatio) {
            dWidth = dHeight * paperRatio
        }

        val xOffset = (measuredWidth - dWidth) / 2
        val yOffset = (measuredHeight - dHeight) / 2

        rect.set(xOffset, yOffset, dWidth + xOffset, dHeight + yOffset)
        // The gradient is anchored to the old rect bounds, so the current bean must rebuild its
        // shader for the new rectangle.
        cardBean?.gradienChange = true

        invalidate()
    }

    fun setCardPapperBean(bean: CardPapperBean?) {
        post {
            this.cardBean = bean
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawColor(Color.parseColor("#F2F2F2"))
        val cardPapperBean = cardBean ?: return
        if (paperSize == null) return

        processPaint(cardPapperBean)
        canvas?.drawRect(rect, paint)
    }

    private fun processPaint(bean: CardPapperBean) {
        val gradient = bean.gradient
        if (gradient?.valid == true) {
            // The shader keeps the rect bounds from when it was created. It is rebuilt only while
            // gradienChange is true (a new gradient or a new size sets it), and the flag is cleared
            // so later draws reuse it.
            if (bean.gradienChange) {
                val shader = LinearGradient(
                    rect.left,
                    rect.top,
                    rect.left,
                    rect.bottom,
                    gradient.colors,
                    gradient.positions,
                    gradient.tileMode
                )
                paint.shader = shader
                bean.gradienChange = false
            }
        } else {
            // Clearing the shader matters here, because a shader left over from an earlier
            // gradient would override the solid colour.
            paint.shader = null
            paint.color = bean.color
        }
    }

    fun getCardPapperBean(): CardPapperBean? = cardBean
}
