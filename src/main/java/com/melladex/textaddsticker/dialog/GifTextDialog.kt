package com.melladex.textaddsticker.dialog

import androidx.fragment.app.Fragment

import com.melladex.textaddsticker.ui.fragments.gif.TextColorFragment
import com.melladex.textaddsticker.ui.fragments.gif.TextGradientFragment
import com.melladex.textaddsticker.ui.fragments.gif.TextStyleFragment

/**
 * 文字: style (align, size, font), colour and gradient of the GIF's text.
 */
class GifTextDialog : GifPagerDialog() {

    override val titles = listOf("样式", "颜色", "渐变")

    override fun createPages() =
        mutableListOf<Fragment>(TextStyleFragment(), TextColorFragment(), TextGradientFragment())
}
