/*
 * Supplies gradient presets built from a fixed color list; every read of gradients builds a new
 * list.
 */
package com.melladex.textaddsticker.model.text

import com.evrato.gifmaker.sticker.bean.Gradient

object GradientHelper {
    // 渐变
    val colors = mutableListOf(-1, -7541, -7217173, -7223573, -1600062, -1464687,
        -3283304, -12076801, -6756677, -5810701, -438943, -26324, -11173389, -10621711, -1419288, -3815995, -11842741)

    /**
     * With 17 colors the list has one invalid placeholder first, then 15 three-color gradients
     * from each run of three neighbors, then 16 two-color ones from each neighboring pair, 32 in
     * all.
     */
    val gradients: List<Gradient>
        get() {
            val list: MutableList<Gradient> = ArrayList()
            list.add(Gradient(0f, 0f, 200f, 0f,
                intArrayOf(-1, -1), valid = false))
            for (i in 0..colors.size - 3) {
                val gradientColors = intArrayOf(colors[i], colors[i + 1], colors[i + 2])
                val gradient = Gradient(0f, 0f, 200f, 0f,
                    gradientColors)
                list.add(gradient)
            }
            for (i in 0..colors.size - 2) {
                val gradientColors = intArrayOf(colors[i], colors[i + 1])
                val gradient = Gradient(0f, 0f, 200f, 0f,
                    gradientColors)
                list.add(gradient)
            }
            return list
        }
}
