/*
 * Renders one frame of an animated text sticker, a filled background rectangle plus one line of
 * text, onto a canvas or a new bitmap. The frame is chosen by seeking paused ValueAnimators to a
 * given play time instead of letting them run; their update listeners write the convert_* fields,
 * which the drawing code then reads. Each frame runs the same steps in order: build the animators,
 * seek them, fit the background to the canvas, lay out the text area, measure the text, then draw
 * the background and the text. All layout and animation state lives in mutable fields, so one
 * instance draws one frame at a time.
 */
package com.melladex.textaddsticker.model.encode

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.animation.LinearInterpolator

import com.melladex.textaddsticker.bean.Convert
import com.melladex.textaddsticker.bean.GifTextBean

import kotlin.math.abs

/**
 * Geometry is worked out in the background's own units (backBean width by height) and mapped to
 * the canvas through back_matrix and text_matrix.
 */
class GifDrawer {

    /**
     * Assigning null is ignored, so once a bean is set it stays set, and the null checks in draw
     * and getCurrentFrame only matter before the first assignment.
     */
    var mGifTextBean: GifTextBean? = null
        set(value) {
            if (value == null) return
            field = value
        }


    /**
     * Width of the text's glyph bounds and height of the font's line (bottom minus top), both
     * refreshed by measureText and used as slide distances in modes 1.
     */
    private var text_width: Float = 0f
    private var text_height: Float = 0f

    // 整个画布范围
    private val backRectF = RectF()


    // convert 文字绘制区域
    private val textRectF = RectF()

    // 文字最终范围
    private val text_convert_rectf = RectF()


    private val paint: Paint = Paint()
    private val textPaint: Paint = Paint()
    /**
     * Distance from the text area's vertical centre down to a baseline that centres the glyphs;
     * recomputed by measureText.
     */
    private var offsetY: Float = 0f

    /**
     * Both matrices are reset at the start of onDraw and rebuilt for every frame, so transforms
     * never build up across frames.
     */
    private val text_matrix = Matrix()
    private val back_matrix = Matrix()

    /**
     * Current animated values written by the animator listeners; reset() sets them back to
     * identity (no shift, scale 1, opaque, no rotation) so any property without an animator stays
     * neutral.
     */
    private var convert_translate_x: Int = 0
    private var convert_translate_y: Int = 0
    private var convert_scale_x: Float = 1f
    private var convert_scale_y: Float = 1f
    private var convert_alpha: Float = 1f
    private var convert_rotate: Int = 0

    /**
     * Rebuilt by addAnimator; each entry is started then paused and only ever moved by setting
     * currentPlayTime.
     */
    private val valueAnimators: MutableList<ValueAnimator> = ArrayList()

    init {
        paint.isDither = true
        paint.isAntiAlias = true
        paint.color = Color.YELLOW
        paint.style = Paint.Style.FILL

        textPaint.isDither = true
        textPaint.isAntiAlias = true
        textPaint.color = Color.GREEN
        textPaint.textSize = 16f
    }

    /**
     * The matrices are reset before the null checks, then the fit transform is built, and only
     * after that are the areas laid out and drawn, because drawText adds scale and rotation on top
     * of the fit transform.
     */
    private fun onDraw(canvas: Canvas?) {
        text_matrix.reset()
        back_matrix.reset()
        canvas ?: return
        val gifTextBean = mGifTextBean ?: return
        calculateBackConvert(gifTextBean, canvas)
        initDrawArea(gifTextBean)
        drawBack(canvas, gifTextBean)
        drawText(gifTextBean, canvas)
    }

    /**
     * The gradient runs horizontally across the full background width, because both of its end
     * points use backRectF.top.
     */
    private fun drawBack(canvas: Canvas, gifTextBean: GifTextBean) {
        val backBean = gifTextBean.backBean
        val gradient = backBean.gradient
        if (backBean.useGradient && gradient != null) {
            val lgs = LinearGradient(
                backRectF.left,
                backRectF.top,
                backRectF.right,
                backRectF.top,
                gradient.colors,
                gradient.positions,
                gradient.tileMode
            )
            paint.shader = lgs
        } else {
            paint.shader = null
            // Setting color also sets alpha, so the background is drawn at whatever alpha
            // backBean.color carries.
            paint.color = backBean.color
        }
        // paint填充画布范围
        canvas.save()
        // Replaces the canvas matrix outright, so backRectF, which is in background units, is
        // drawn scaled and centred inside the canvas.
        canvas.matrix = back_matrix
        canvas.drawRect(backRectF, paint)
        canvas.restore()
    }

    /**
     * Needs textRectF laid out first, since a text gradient spans the text area from its left edge
     * to its right edge.
     */
    private fun processPaint(gifTextBean: GifTextBean) {
        val text = gifTextBean.textBean
        textPaint.textSize = text.textSize.toFloat()

        val gradient = text.gradient
        if (gradient == null) {
            textPaint.shader = null
            textPaint.color = text.textColor
        } else {
            val lgs = LinearGradient(
                textRectF.left,
                textRectF.top,
                textRectF.right,
                textRectF.top,
                gradient.colors,
                gradient.positions,
                gradient.tileMode
            )
            textPaint.shader = lgs
        }
        textPaint.typeface = text.typeface
        // Alpha is applied last because setting the color just above would otherwise overwrite it;
        // for example convert_alpha 0.5 gives 127.
        textPaint.alpha = (convert_alpha * 255).toInt()
    }

    /**
     * 最大范围只允许在canvas中绘制文字 计算y坐标
     * 检查文字的变换，开始变换画布  canvas.setMatrix()
     */
    private fun drawText(bean: GifTextBean, canvas: Canvas) {
        // Works out the baseline start point, including any animated slide, before the canvas
        // state is saved.
        val position = calculateTextConvert(bean)
        val y = position.second
        val x = position.first

        val saveCount = canvas.save()
        val text = bean.textBean
        text_convert_rectf.set(0f, 0f, 0f, 0f)
        // Maps the text area into canvas coordinates through the fit transform, so that the later
        // scale and rotation pivot on the area's centre as it appears on screen.
        text_matrix.mapRect(text_convert_rectf, textRectF)

        // post operations act after the fit scale and translate; a scale of 1.5 enlarges the
        // fitted text area by 1.5 about its own centre.
        text_matrix.postScale(
            convert_scale_x,
            convert_scale_y,
            text_convert_rectf.centerX(),
            text_convert_rectf.centerY()
        )
        text_matrix.postRotate(
            convert_rotate.toFloat(),
            text_convert_rectf.centerX(),
            text_convert_rectf.centerY()
        )

        // clipRect is given in background units, so text that slides outside the padded area is
        // cut off, and it appears to slide in from the edge.
        canvas.matrix = text_matrix
        canvas.clipRect(textRectF.left, textRectF.top, textRectF.right, textRectF.bottom)
        canvas.drawText(text.text, x, y, textPaint)
        canvas.restoreToCount(saveCount)
    }

    /**
     * Fits the background inside the canvas while keeping its aspect ratio, then centres it.
     * Example: a 1080x1920 canvas and a 500x250 background give r = 2, which is more than 0.5625,
     * so nw = 1080, nh = 540, factor 2.16, horizontal offset 0 and vertical offset 690.
     */
    private fun calculateBackConvert(bean: GifTextBean, canvas: Canvas) {
        val canvasWidth = canvas.width
        val canvasHeight = canvas.height

        val cw = canvasWidth.toFloat()
        val ch = canvasHeight.toFloat()

        val backBean = bean.backBean
        val w = backBean.width
        val h = backBean.height

        val nw: Float // 适应屏幕之后新的宽度
        val nh: Float // 适应屏幕之后新的高度

        val r = w * 1f / h // 父背景的宽高比

        // A background relatively wider than the canvas fills the canvas width and leaves bands
        // above and below; otherwise it fills the height and leaves bands at the sides.
        if (r > cw / ch) {
            nh = cw / r
            nw = cw
        } else {
            nw = r * ch
            nh = ch
        }

        // ch_offset is the horizontal margin and cv_offset the vertical one, despite the names.
        val ch_offset = (cw - nw) / 2
        val cv_offset = (ch - nh) / 2

        val factor = nw / w
        back_matrix.postScale(factor, factor)
        back_matrix.postTranslate(ch_offset, cv_offset)

        // The text gets the same fit as the background, so both share background units before
        // drawText adds its own transforms.
        text_matrix.postScale(factor, factor)
        text_matrix.postTranslate(ch_offset, cv_offset)
    }

    /**
     * 初始化左下右上坐标，canvas填充和文字填充区域
     */
    private fun initDrawArea(gifTextBean: GifTextBean) {
        // 画布坐标
        val backBean = gifTextBean.backBean
        // backRectF is the whole background in its own units, starting at the origin; it is not in
        // canvas pixels.
        backRectF.set(0f, 0f, backBean.width.toFloat(), backBean.height.toFloat())

        // 画布padding坐标

        val paddingLeft = backBean.paddingLeft.toFloat()
        val paddingTop = backBean.paddingTop.toFloat()
        var paddingRight = backBean.paddingRight.toFloat()
        var paddingBottom = backBean.paddingBottom.toFloat()

        // Right and bottom padding are measured inward from the far edges, so with width 200 and
        // paddingRight 20 the text area ends at x 180.
        paddingRight = backBean.width - paddingRight
        paddingBottom = backBean.height - paddingBottom

        textRectF.set(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * 计算文字坐标
     * @return first是x y是y
     */
    private fun calculateTextConvert(gifTextBean: GifTextBean): Pair<Float, Float> {

        measureText(gifTextBean)

        val textBean = gifTextBean.textBean

        // Resting x for each gravity; any gravity other than CENTER or LEFT right-aligns. Example:
        // an area from 10 to 110 with text 40 wide gives 10 for LEFT, 40 for CENTER and 70
        // otherwise.
        var mTextX = when (textBean.gravity) {
            Gravity.CENTER -> {
                (textRectF.left + textRectF.right - text_width) / 2
            }
            Gravity.LEFT -> {
                textRectF.left
            }
            else -> {
                textRectF.right - text_width
            }
        }

        // The baseline sits at the area's vertical centre, shifted by offsetY so the glyphs are
        // centred vertically.
        var mTextY = textRectF.centerY() + offsetY

        val convert = gifTextBean.convert

        if (convert != null) {
            val convertTranslateX = convert.convertTranslateX
            val convertTranslateY = convert.convertTranslateY

            // In modes 0 and 1 the start x is the resting x pushed out by the slide distance, and
            // subtracting the animated convert_translate_x, which runs from 0 to that same
            // distance, brings it back. Orientation 0 starts on the right and moves left; any
            // other orientation starts on the left and moves right. Example: LEFT, mode 0,
            // orientation 0, area 10 to 110: the start is 110, at half time it is 110 - 50 = 60,
            // and at the end it is 10.
            if (convertTranslateX != null) {
                // 移动所有宽度  移动指定距离
                mTextX = if (convertTranslateX.mode == 0) {
                    when (textBean.gravity) {
                        Gravity.CENTER -> {
                            if (convertTranslateX.orientation == 0) {
                                this.textRectF.right + (this.textRectF.width() - this.text_width) / 2f
                            } else {
                                this.textRectF.left - (this.textRectF.width() + this.text_width) / 2f
                            }
                        }

                        Gravity.LEFT -> {
                            if (convertTranslateX.orientation == 0) {
                                this.textRectF.right
                            } else {
                                this.textRectF.left - this.textRectF.width()
                            }
                        }

                        else -> {
                            if (convertTranslateX.orientation == 0) {
                                this.textRectF.right + (this.textRectF.width() - this.text_width)
                            } else {
                                this.textRectF.left - this.text_width
                            }
                        }
                    }
                } else {
                    // Mode 1 slides by the text's own width. For CENTER and orientation 0 it
                    // starts at centreX + w/2 and ends at centreX - w/2 once the full w is
                    // subtracted.
                    if (convertTranslateX.mode == 1) {
                        when (textBean.gravity) {
                            Gravity.CENTER -> {
                                if (convertTranslateX.orientation == 0) {
                                    this.textRectF.centerX() + this.text_width / 2f
                                } else {
                                    this.textRectF.centerX() - text_width / 2f - this.text_width
                                }
                            }

                            Gravity.LEFT -> {
                                if (convertTranslateX.orientation == 0) {
                                    this.textRectF.left + this.text_width
                                } else {
                                    this.textRectF.left - this.text_width 
                                }
                            }

                            else -> {
                                if (convertTranslateX.orientation == 0) {
                                    this.textRectF.right
                                } else {
                                    this.textRectF.right - 2 * this.text_width
                                }
                            }
                        }

                    } else {
                        // 其他模式在当前位置上按指定距离偏移
                        mTextX + if (convertTranslateX.orientation == 0) {
                            // Any other mode shifts by a fixed translate and reaches the resting x
                            // when the animated value equals translate; the sign here already
                            // includes the animated part.
                            convertTranslateX.translate - convert_translate_x
                        } else {
                            -convertTranslateX.translate + convert_translate_x
                        }
                    }
                }

                // Modes 0 and 1 add the animated part separately, because their branches above
                // give only the start position.
                if (convertTranslateX.mode == 0 || convertTranslateX.mode == 1) {
                    mTextX += if (convertTranslateX.orientation != 0) {
                        convert_translate_x
                    } else {
                        -convert_translate_x
                    }
                }
            }



            // Vertical slides follow the same pattern: mode 0 moves by the area height, mode 1 by
            // the line height, and other modes by translate; orientation 0 starts below and moves
            // up.
            if (convertTranslateY != null) {
                // 移动所有宽度  移动指定距离
                mTextY += if (convertTranslateY.mode == 0) {

                    if (convertTranslateY.orientation == 0) {
                        textRectF.height()
                    } else {
                        -textRectF.height()
                    }
                } else if (convertTranslateY.mode == 1) {
                    if (convertTranslateY.orientation == 0) {
                        text_height
                    } else {
                        -text_height
                    }
                } else {
                    if (convertTranslateY.orientation == 0) {
                        convertTranslateY.translate.toFloat()
                    } else {
                        -convertTranslateY.translate.toFloat()
                    }
                }

                // Unlike x, this animated part is applied in every mode, since each y branch gives
                // only the start offset.
                mTextY += if (convertTranslateY.orientation != 0) {
                    convert_translate_y
                } else {
                    -convert_translate_y
                }

            }
        }

        return mTextX to mTextY
    }

    /**
     * Updates textPaint first, because the size and typeface decide the glyph bounds and font
     * metrics measured below.
     */
    private fun measureText(gifTextBean: GifTextBean) {
        processPaint(gifTextBean)

        val textBean = gifTextBean.textBean

        val rect = Rect()
        textPaint.getTextBounds(textBean.text, 0, textBean.text.length, rect)
        val fontMetrics = textPaint.fontMetrics

        // offset compute
        offsetY = abs((fontMetrics.bottom + fontMetrics.top) / 2)

        // The width comes from the tight glyph bounds rather than the advance width, so gravity
        // aligns the visible ink.
        text_width = rect.width().toFloat()
        text_height = fontMetrics.bottom - fontMetrics.top
    }

    /**
     * Sets every animated value back to identity and clears the text size before animators are
     * seeked, so the values left from a previous frame don't leak into the next.
     */
    fun reset() {
        convert_translate_x = 0
        convert_translate_y = 0
        convert_scale_x = 1f
        convert_scale_y = 1f
        convert_rotate = 0
        convert_alpha = 1f
        text_width = 0f
        text_height = 0f
    }

    private var cacheConvert: Convert? = null

    /**
     * Draws on a caller's canvas. Every call resets state and rebuilds the areas, measurements and
     * animators, so changes to the bean show up on the next frame.
     */
    fun draw(canvas: Canvas, animationPlayTime: Long) {
        val gifTextBean = mGifTextBean ?: return
        val convert = gifTextBean.convert ?: return
        reset()

        if (convert != cacheConvert) {
            cacheConvert = convert
        }


        // The area and text size have to be known before addAnimator, since modes 0 and 1 use them
        // as the animation end values.
        initDrawArea(gifTextBean)
        measureText(gifTextBean)

        addAnimator(convert)

        // start() followed at once by pause() puts the animator in a started state without letting
        // it run, and setting currentPlayTime then fires the listeners that write the convert_*
        // fields synchronously.
        valueAnimators.forEach {
            it.duration = gifTextBean.duration
            if (!it.isStarted) {
                it.start()
                it.pause()
            }
            // With an infinite repeat count, play times past the duration wrap into a later cycle,
            // so a frame time can grow without bound.
            it.currentPlayTime = animationPlayTime
        }

        onDraw(canvas)

    }

    /**
     * 生成动态的帧
     */
    fun getCurrentFrame(animationPlayTime: Long): Bitmap? {

        // Makes a new ARGB_8888 bitmap at the background's own size for each call. Unlike draw, it
        // doesn't reset, and it reuses any areas and animators left by an earlier call, rebuilding
        // them only when they are still empty.
        val gifTextBean = mGifTextBean ?: return null
        val convert = gifTextBean.convert ?: return null
        if (textRectF.width() == 0f) {
            initDrawArea(gifTextBean)
            measureText(gifTextBean)
        }
        if (valueAnimators.size == 0) {
            addAnimator(convert)
        }

        valueAnimators.forEach {
            it.duration = gifTextBean.duration
            if (!it.isStarted) {
                it.start()
                it.pause()
            }
            it.currentPlayTime = animationPlayTime
        }

        val backBean = gifTextBean.backBean
        val bitmap = Bitmap.createBitmap(backBean.width, backBean.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // No flags are cleared, and anti-aliasing and bitmap filtering are forced on for every
        // paint drawn on this canvas.
        canvas.drawFilter = PaintFlagsDrawFilter(
            0,
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )
        // The canvas matches the background size, so the fit in calculateBackConvert gives factor
        // 1 and no offset.
        onDraw(canvas)
        return bitmap
    }

    /**
     * Each animator's values are in the units of the field it drives; the multi-value forms spread
     * their keyframes evenly over the duration.
     */
    private fun addAnimator(convert: Convert) {
        val gifTextBean = mGifTextBean!!
        // The list is cleared first, so repeated calls hold one animator per configured property,
        // never duplicates.
        valueAnimators.clear()

        val convertTranslateX = convert.convertTranslateX
        if (convertTranslateX != null) {
            // 动态绘制
            val valueAnimator = if (convertTranslateX.mode == 0) {
                // The end values match the slide distances in calculateTextConvert: area width for
                // mode 0, text width for mode 1, and translate otherwise.
                ValueAnimator.ofFloat(
                    0f,
                    textRectF.width()
                )
            } else if (convertTranslateX.mode == 1) {
                ValueAnimator.ofFloat(0f, text_width)
            } else {
                ValueAnimator.ofFloat(0f, convertTranslateX.translate.toFloat())
            }

            // The value is truncated to whole units, so 49.8 becomes 49.
            valueAnimator.addUpdateListener {
                val value = it.animatedValue as Float
                convert_translate_x = value.toInt()
            }
            valueAnimators.add(valueAnimator)
        }

        val convertTranslateY = convert.convertTranslateY
        if (convertTranslateY != null) {
            val valueAnimator = if (convertTranslateY.mode == 0) {
                ValueAnimator.ofFloat(
                    0f,
                    textRectF.height()
                )
            } else if (convertTranslateY.mode == 1) {
                ValueAnimator.ofFloat(0f, text_height)
            } else {
                ValueAnimator.ofFloat(0f, convertTranslateY.translate.toFloat())
            }

            valueAnimator.addUpdateListener {
                val value = it.animatedValue as Float
                convert_translate_y = value.toInt()
            }
            valueAnimators.add(valueAnimator)
        }

        val convertScaleX = convert.convertScaleX
        if (convertScaleX != null) {
            // Each scale keyframe becomes (value + animation_change_amount) *
            // animation_change_range, with negative results raised to 0. Example: 0.5 with amount
            // 0.2 and range 2 gives 1.4.
            val valueAnimator =
                ValueAnimator.ofFloat(*convertScaleX.scales.mapIndexed { index, fl ->
                    val value = ( fl + gifTextBean.animation_change_amount) * gifTextBean.animation_change_range
                    if (value < 0f ) 0f else value
                }.toFloatArray())
            valueAnimator.addUpdateListener { animation ->
                convert_scale_x = animation.animatedValue as Float
            }
            valueAnimators.add(valueAnimator)
        }

        val convertScaleY = convert.convertScaleY
        if (convertScaleY != null) {
            val valueAnimator =
                ValueAnimator.ofFloat(*convertScaleY.scales.mapIndexed { index, fl ->
                    val value = (fl + gifTextBean.animation_change_amount) * gifTextBean.animation_change_range
                    if (value < 0f ) 0f else value
                }.toFloatArray())
            valueAnimator.addUpdateListener { animation ->
                convert_scale_y = animation.animatedValue as Float
            }

            valueAnimators.add(valueAnimator)
        }

        val convertAlpha = convert.convertAlpha
        if (convertAlpha != null) {
            val valueAnimator =
                ValueAnimator.ofFloat(*convertAlpha.alphas.mapIndexed { _, fl ->
                    val value = (fl + gifTextBean.animation_change_amount) * gifTextBean.animation_change_range

                    // Alpha keyframes use the same formula but are also capped at 1, so for
                    // example 1.4 becomes fully opaque.
                    if (value < 0f ) 0f else {
                        if (value > 1f) 1f else value
                    }
                }.toFloatArray())
            valueAnimator.addUpdateListener { animation ->
                convert_alpha = animation.animatedValue as Float
            }
            valueAnimators.add(valueAnimator)
        }

        val convertRotate = convert.convertRotate
        if (convertRotate != null) {
            // Angles are in degrees and, like the shifts, are truncated to whole numbers by the
            // listener.
            val valueAnimator =
                ValueAnimator.ofFloat(*convertRotate.angels.map { it.toFloat() }.toFloatArray())
            valueAnimator.addUpdateListener { animation ->
                convert_rotate = (animation.animatedValue as Float).toInt()
            }
            valueAnimators.add(valueAnimator)
        }
        // A linear interpolator keeps the seeked time proportional to progress, so frames at
        // evenly spaced times change by even steps.
        valueAnimators.forEach {
            it.interpolator = LinearInterpolator()
            it.repeatCount = ValueAnimator.INFINITE
        }
    }


}
