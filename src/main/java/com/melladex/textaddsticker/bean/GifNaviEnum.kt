/*
 * Lists the GIF editor navigation tabs, each a display label with a drawable resource id.
 */
package com.melladex.textaddsticker.bean

import com.melladex.textaddsticker.R

enum class GifNaviEnum(val label: String, val resId: Int) {
    EDIT("编辑", R.drawable.icon_text_edit),
    TEXT("文字", R.drawable.icon_text_style),
    BACK("背景", R.drawable.icon_text_back),
    ANIMATION("动画", R.drawable.icon_text_animation)
}
