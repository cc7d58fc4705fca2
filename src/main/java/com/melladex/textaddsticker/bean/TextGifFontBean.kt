/*
 * Font settings: a text size, a colour defaulting to black, and an optional gradient switched on
 * by useGradient.
 */
package com.melladex.textaddsticker.bean

import android.graphics.Color
import com.evrato.gifmaker.sticker.bean.Gradient

data class TextGifFontBean(
    var textSize: Int = 12,
    var textColor: Int = Color.BLACK,
    var gradient: Gradient? = null,
    var useGradient: Boolean = false
)
