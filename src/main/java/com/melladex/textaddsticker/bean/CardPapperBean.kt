/*
 * Holds a card's solid color, an optional Gradient and a gradient flag.
 */
package com.melladex.textaddsticker.bean

import com.evrato.gifmaker.sticker.bean.Gradient
import com.ixralio.map.base.BaseApplication
import com.melladex.textaddsticker.R

class CardPapperBean(
    var color: Int = BaseApplication.context.resources.getColor(R.color.color_theme),
    var gradient: Gradient? = null,
    var gradienChange: Boolean = false
)
