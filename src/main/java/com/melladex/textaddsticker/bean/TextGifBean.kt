/*
 * Holds the mutable settings for one text GIF: its text, size, padding, left or right orientation,
 * nested font and background settings, duration and fps, with defaults for everything except text.
 */
package com.melladex.textaddsticker.bean

data class TextGifBean(
    var text: String,
    var width: Int = 300,
    var height: Int = 60,
    var orientation: TextGifOrientation = TextGifOrientation.left,
    var paddingLeft: Int = 5,
    var paddingTop: Int = 2,
    var paddingRight: Int = 5,
    var paddingBottom: Int = 2,
    var font: TextGifFontBean = TextGifFontBean(),
    var back: TextGifBackBean = TextGifBackBean(),
    var duration: Int = 5,
    var fps: Int = 60
)
