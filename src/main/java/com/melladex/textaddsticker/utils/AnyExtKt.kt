/*
 * Logs any object's toString() through android.util.Log, one function per priority from verbose to
 * error, under a tag defaulting to TAG.
 */
package com.melladex.textaddsticker.utils

import android.util.Log

/**
 * @des 日志
 */
val TAG = "图片加文字"

fun Any.logv(tag: String = TAG) {
    Log.v(tag, this.toString())
}

fun Any.logd(tag: String = TAG) {
    Log.d(tag, this.toString())
}

fun Any.logi(tag: String = TAG) {
    Log.i(tag, this.toString())
}

fun Any.logw(tag: String = TAG) {
    Log.w(tag, this.toString())
}

fun Any.loge(tag: String = TAG) {
    Log.e(tag, this.toString())
}
