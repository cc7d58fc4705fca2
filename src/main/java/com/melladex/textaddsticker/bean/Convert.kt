/*
 * Bundles optional translate, alpha, scale and rotate settings for one animation, each defaulting
 * to null.
 */
package com.melladex.textaddsticker.bean

data class Convert(
    var convertTranslateX: ConvertTranslateX? = null,
    var convertTranslateY: ConvertTranslateY? = null,
    var convertAlpha: ConvertAlpha? = null,
    var convertScaleX: ConvertScaleX? = null,
    var convertScaleY: ConvertScaleY? = null,
    var convertRotate: ConvertRotate? = null
)
