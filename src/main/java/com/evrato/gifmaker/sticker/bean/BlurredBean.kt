/*
 * Carries a blur amount, 10 by default, and copies itself with a shallow clone.
 */
package com.evrato.gifmaker.sticker.bean

/**
 * @Description 模糊效果
 */
class BlurredBean(var blurred: Float = 10f) : Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
