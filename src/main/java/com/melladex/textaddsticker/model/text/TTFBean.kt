package com.melladex.textaddsticker.model.text

/**
 * A server font of loadTypeface: its name, the address of its .ttf (path) and of its preview
 * picture (image).
 */
data class TTFBean(val name: String, val path: String, val image: String)
