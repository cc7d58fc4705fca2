/*
 * Describes a bubble template by its name, its size, a bounds rectangle and an optional background
 * image address.
 */
package com.evrato.gifmaker.sticker.bean

data class StyleTemplateBean(val name: String, val width: Int, val height: Int, val bounds_left: Float,
                             val bounds_top: Float, val bounds_right: Float, val bounds_bottom: Float, val backImageAddress: String? = null)
