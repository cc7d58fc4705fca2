/*
 * Two choices, left or right, for TextGifBean's orientation, which defaults to left.
 */
package com.melladex.textaddsticker.bean

enum class TextGifOrientation {
    left,
    right
}
