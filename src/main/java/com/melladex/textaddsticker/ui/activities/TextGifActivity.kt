/*
 * Shows a TextGifView with a fixed sample sentence, and starts its preview when the preview label
 * is tapped.
 */
package com.melladex.textaddsticker.ui.activities

import android.widget.TextView
import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.TextGifBean
import com.melladex.textaddsticker.views.TextGifView

class TextGifActivity : BaseActivty() {

    override fun getRootView(): Int = R.layout.activity_text_gif

    override fun initView() {
        findViewById<TextView>(R.id.tv_text_gif_preview).setOnClickListener {
            // The view is looked up by id on every tap rather than kept in a field.
            findViewById<TextGifView>(R.id.view_activity_text_gif).preview(true)
        }
    }

    override fun initData() {
        // The sample text is set on the view's mTextGifBean property, which the preview later
        // works from.
        findViewById<TextGifView>(R.id.view_activity_text_gif).mTextGifBean =
            TextGifBean("上面说的是如何计算文本高度，再看看宽度如何计算?")
    }
}
