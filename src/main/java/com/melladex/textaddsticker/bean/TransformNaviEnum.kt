/*
 * Pairs each transform option with a drawable icon resource and a display title: text colour,
 * size, alpha, padding, font and background.
 */
package com.melladex.textaddsticker.bean

import com.melladex.textaddsticker.R

enum class TransformNaviEnum(
    var imgId: Int,
    var title: String
) {
    TEXT_COLOR(R.drawable.icon_text_color, "文字颜色"),
    TEXT_SIZE(R.drawable.icon_text_size, "文字大小"),
    TEXT_ALPHA(R.drawable.icon_text_alpha, "透明度"),
    TEXT_PADDING(R.drawable.icon_text_padding, "边距"),
    TEXT_FONT(R.drawable.icon_text_typeface, "字体"),
    BACK(R.drawable.icon_text_back, "背景")
}
