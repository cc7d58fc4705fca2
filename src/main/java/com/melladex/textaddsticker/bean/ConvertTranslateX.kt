/*
 * Holds three integer settings, translate, mode and orientation, all defaulting to zero.
 */
package com.melladex.textaddsticker.bean

data class ConvertTranslateX(
    var translate: Int = 0,
    var mode: Int = 0,
    var orientation: Int = 0
)
