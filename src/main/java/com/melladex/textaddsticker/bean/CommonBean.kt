/*
 * A generic envelope pairing a numeric code and a message with a typed payload.
 */
package com.melladex.textaddsticker.bean

data class CommonBean<T>(
    val code: Int,
    val msg: String,
    val data: T
)
