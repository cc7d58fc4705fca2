/*
 * Carries a response's ret status string, message and nullable data payload.
 */
package com.melladex.textaddsticker.base

data class BaseRespone<T>(
    val ret: String,

    val msg: String,

    val data: T?
)
