package com.melladex.textaddsticker.dialog

import androidx.fragment.app.Fragment

import com.melladex.textaddsticker.ui.fragments.gif.AnimationConvertFragment
import com.melladex.textaddsticker.ui.fragments.gif.AnimationPropertyFragment

/**
 * 动画: the animation template and its properties (duration, fps, loop, amount, range, delay).
 */
class GifAnimationDialog : GifPagerDialog() {

    override val titles = listOf("动画", "属性")

    override fun createPages() =
        mutableListOf<Fragment>(AnimationConvertFragment(), AnimationPropertyFragment())
}
