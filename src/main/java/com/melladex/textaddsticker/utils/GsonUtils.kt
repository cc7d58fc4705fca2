package com.melladex.textaddsticker.utils

/**
 * Gson wrappers over the shared [gson].
 */
object GsonUtils {

    fun <T> toBean(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)

    fun toJson(any: Any): String = gson.toJson(any)
}
