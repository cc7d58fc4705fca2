/*
 * Holds a text bubble's template, text and styling, plus optional shadow, stroke, blur and
 * gradient effects that stay null until set, and reports its type as a bubble sticker.
 */
package com.evrato.gifmaker.sticker.bean

import android.graphics.Color

/**
 * 气泡String
 */
data class BubbleBean(var styleTemplateBean: StyleTemplateBean, var content: String = "点击编辑文字", var textColor: Int = Color.BLACK,
                      var alpha: Int = 255, var align: Int = 0, var textBold: Boolean = false, var textSize: Int = 24,
                      var font: FontBean? = null): StickerBean, Cloneable {

    // 是否重新计算
    @get:JvmName("isNeedCalculate") var needCalculate = true

    // 修改气泡样式默认只修改Bitmap
    @get:JvmName("isReplaceBack") var replaceBack = true

    // 改变行间距、字间距
    var changeRange = false
    var shadowBean: ShadowBean? = null
    var strokeBean: StrokeBean? = null
    var blurredBean: BlurredBean? = null
    var gradient: Gradient? = null

    override fun getType(): Int {
        return StickerBean.TYPE_Bubble
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Shallow copy: the clone shares its template, font and effect objects with this bubble.
        return super.clone()
    }

    override fun clear() {}
}
