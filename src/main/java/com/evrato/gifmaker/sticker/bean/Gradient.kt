/*
 * Describes a gradient between a start point and an end point, with its colors, optional stop
 * positions, a tile mode that defaults to MIRROR, and a validity flag.
 */
package com.evrato.gifmaker.sticker.bean

import android.graphics.Shader

/**
 * @Description 渐变
 */
class Gradient(val start_x: Float, val start_y: Float, val end_x: Float, val end_y: Float, val colors: IntArray, val positions: FloatArray? = null, val tileMode: Shader.TileMode = Shader.TileMode.MIRROR, val valid: Boolean = true): Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
