/*
 * Holds a text sticker's mutable styling: its content, fonts, colors with separate alpha, optional
 * gradient, corner radius and per-side padding, each with a default.
 */
package com.melladex.textaddsticker.views

import android.graphics.Color
import android.graphics.Typeface
import com.evrato.gifmaker.sticker.bean.Gradient

data class TransformBean(
    var text: String = "输入文字",
    var typeface: Typeface = Typeface.DEFAULT,
    var backColor: Int = 0xFFFE6C3B.toInt(),
    var backAlpha: Int = 255,
    var radius: Int = 0,
    var gradient: Gradient? = null,
    var textColor: Int = Color.WHITE,
    var textAlpha: Int = 255,
    var textSize: Float = 18f,
    var leftPadding: Int = 10,
    var topPadding: Int = 5,
    var rightPadding: Int = 10,
    var bottomPadding: Int = 5
)
