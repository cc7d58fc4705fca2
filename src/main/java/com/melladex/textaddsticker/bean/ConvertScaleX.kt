/*
 * Holds scale values; data-class equality compares the FloatArray reference, not its contents.
 */
package com.melladex.textaddsticker.bean

data class ConvertScaleX(
    var scales: FloatArray
)
