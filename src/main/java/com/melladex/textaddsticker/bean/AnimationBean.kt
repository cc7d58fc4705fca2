/*
 * Pairs a name with the Convert that holds its transform settings.
 */
package com.melladex.textaddsticker.bean

data class AnimationBean(

    val name: String,
    val convert: Convert
)
