/*
 * Holds an outline's color and width, black and 1 by default, and clone copies it shallowly.
 */
package com.evrato.gifmaker.sticker.bean

import android.graphics.Color

/**
 * @Description 描边
 */
class StrokeBean(var strokeColor: Int = Color.BLACK, var strokeWidth: Float = 1f): Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
