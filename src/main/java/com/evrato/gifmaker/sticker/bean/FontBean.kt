/*
 * Pairs a font's display name with an optional Typeface, and clone copies it shallowly, so the
 * Typeface is shared.
 */
package com.evrato.gifmaker.sticker.bean

import android.graphics.Typeface

/**
 * @Description 字体
 */
class FontBean(var fontName: String = "默认", var typeface: Typeface? = null) : Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
