/*
 * Builds a left-to-right linear GradientDrawable for each two-color pair in a fixed list, each
 * with corners rounded to 5 dp.
 */
package com.melladex.textaddsticker.utils

import android.graphics.drawable.GradientDrawable
import com.ixralio.map.base.BaseApplication

object GradientUtils {
    /**
     * @des 获取渐变
     */
    fun getGradients(): List<GradientDrawable> {
        val gradientColors: MutableList<IntArray> = mutableListOf(
            intArrayOf(-13960481, -11762689), intArrayOf(-1914, -1019210), intArrayOf(-668673, -3979582),
            intArrayOf(-36904, -13102142), intArrayOf(-3997736, -12165381), intArrayOf(-6837249, -15583849),
            intArrayOf(-2272, -12790528), intArrayOf(-1139995, -10919431)
        )
        // New drawables are made on every call, so a caller may change one without affecting lists
        // from other calls.
        return gradientColors.map {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.apply {
                colors = it
                // 5 dp passes through dp2px's rounding with the application context's density,
                // e.g. 14 px at density 2.75.
                cornerRadius = BaseApplication.context.dp2px(5).toFloat()
                gradientType = GradientDrawable.LINEAR_GRADIENT
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
            }
            gradientDrawable
        }
    }
}
