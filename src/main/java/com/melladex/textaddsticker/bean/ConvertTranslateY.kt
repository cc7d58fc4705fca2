/*
 * Holds a translate value together with mode and orientation codes, all defaulting to zero.
 */
package com.melladex.textaddsticker.bean

data class ConvertTranslateY(
        var translate: Int = 0,
        var mode: Int = 0,
        var orientation: Int = 0
)
