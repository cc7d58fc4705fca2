/*
 * Holds a shadow's radius, color and x/y offset, which default to a black shadow of radius 3
 * offset by 3 and 3.
 */
package com.evrato.gifmaker.sticker.bean

import android.graphics.Color

/**
 * @Description 阴影
 */
class ShadowBean(var shadowRadius: Float = 3f, var shadowColor: Int = Color.BLACK, var shadowDx: Float = 3f, var shadowDy: Float = 3f): Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
