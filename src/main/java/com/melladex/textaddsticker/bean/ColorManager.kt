/*
 * Keeps one shared palette of packed color ints and turns it into ColorBean rows.
 */
package com.melladex.textaddsticker.bean

import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.ui.adapters.ColorBean

object ColorManager {
    private val colors = mutableListOf(
        -1,
        -7541,
        -7217173,
        -7223573,
        -1600062,
        -1464687,
        -3283304,
        -12076801,
        -6756677,
        -5810701,
        -438943,
        -26324,
        -11173389,
        -10621711,
        -1419288,
        -3815995,
        -11842741
    )


    /**
     * Returns the live list itself, so any caller that edits it also changes later getColorBeans
     * output.
     */
    fun getColors() = colors

    fun getColorBeans(): List<ColorBean> {
        var list = ArrayList<ColorBean>()
        // A 1-coded entry carrying only a drawable always comes first; each palette color then
        // adds a 0-coded entry, so 17 colors give 18 beans.
        list.add(ColorBean(1, null, R.drawable.icon_color_more, false))
        colors.forEach {

            list.add(ColorBean(0, it, null, false))
        }

        return list
    }

}
