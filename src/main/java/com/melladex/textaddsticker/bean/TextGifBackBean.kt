/*
 * Holds a background fill: a theme-resource color read at construction, an optional gradient, and
 * a useGradient flag.
 */
package com.melladex.textaddsticker.bean

import com.evrato.gifmaker.sticker.bean.Gradient
import com.ixralio.map.base.BaseApplication
import com.melladex.textaddsticker.R

data class TextGifBackBean(
        var color: Int = BaseApplication.context.resources.getColor(R.color.color_theme),
        var gradient: Gradient? = null,
        var useGradient: Boolean = false
)
