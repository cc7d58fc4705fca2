/*
 * Groups every setting for an animated text GIF: frame rate, duration and animation parameters, a
 * nested text style, a nested background box, and an optional Convert. Every field is mutable and
 * has a default, so a no-argument instance is already a full configuration.
 */
package com.melladex.textaddsticker.bean

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import com.evrato.gifmaker.sticker.bean.Gradient
import com.ixralio.map.base.BaseApplication
import com.melladex.textaddsticker.R

/**
 * By default, convert fills only its fourth and fifth arguments, with three-value scale arrays;
 * the other four arguments are null, and convert itself may be null.
 */
class GifTextBean(
    var fps: Int = 24,  //帧率
    var duration: Long = 1000, //时长
    var loop_animation: Boolean = false, //是否动画循环
    var animation_change_amount: Float = 0f, //动画变化幅度
    var animation_change_range: Float = 1f, //动画变化范围
    var last_frame_delay: Int = 1, //最后一帧延迟
    var textBean: TextBean = TextBean(),
    var backBean: BackBean = BackBean(),
    var convert: Convert? = Convert(
        null, null, null,
        ConvertScaleX(floatArrayOf(1f, 0.5f, 1f)),
        ConvertScaleY(floatArrayOf(1f, 0f, 1f)), null
    )
) {
    class TextBean(
        var text: String = "文字gif",
        var textSize: Int = 14,
        var textColor: Int = Color.WHITE,
        var gradient: Gradient? = null,
        var fontName: String = "默认",
        var typeface: Typeface = Typeface.DEFAULT,
        var gravity: Int = Gravity.CENTER
    )

    /**
     * The color default reads BaseApplication.context each time a BackBean is built, so that
     * context must be set before construction.
     */
    class BackBean(
        var width: Int = 300,
        var height: Int = 60,
        var paddingLeft: Int = 5,
        var paddingTop: Int = 2,
        var paddingRight: Int = 5,
        var paddingBottom: Int = 2,
        var color: Int = BaseApplication.context.resources.getColor(R.color.color_theme),
        var gradient: Gradient? = null,
        var useGradient: Boolean = false
    )
}
