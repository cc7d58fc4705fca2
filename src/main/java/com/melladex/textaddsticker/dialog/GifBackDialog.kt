/*
 * Fills GifPagerDialog with the background's two pages. Titles and pages pair by index, so 颜色
 * labels BackColorFragment and 渐变 labels BackGradientFragment.
 */
package com.melladex.textaddsticker.dialog

import androidx.fragment.app.Fragment

import com.melladex.textaddsticker.ui.fragments.gif.BackColorFragment
import com.melladex.textaddsticker.ui.fragments.gif.BackGradientFragment

/**
 * 背景: colour or gradient of the GIF's background.
 */
class GifBackDialog : GifPagerDialog() {

    override val titles = listOf("颜色", "渐变")

    override fun createPages() = mutableListOf<Fragment>(BackColorFragment(), BackGradientFragment())
}
