/*
 * Shares one Gson instance for parsing and serialising, wraps JSON text as an OkHttp request body,
 * converts dp to px with system metrics and hex-encodes MD5 digests.
 */
package com.melladex.textaddsticker.utils

import android.content.res.Resources
import android.util.TypedValue
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * @des json扩展
 */
val gson = Gson()

inline fun <reified T> String.toGsonObj(): T? {
    return try {
        // The anonymous TypeToken keeps the reified T's full generic type, so List<Foo> parses
        // correctly; any parse failure is printed and yields null.
        gson.fromJson(this, object : TypeToken<T>() {}.type)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun Any.toJsonString(): String {
    return gson.toJson(this)
}

fun Any.toJsonBody(): RequestBody {
    return this.toJsonString().toRequestBody()
}

fun String.toRequestBody(): RequestBody {
    return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), this)
}


/**
 * @des dp单位转px单位
 */
fun Float.getDp(): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)
}

@Throws(NoSuchAlgorithmException::class)
fun String.md5(): String {
    val sb = StringBuilder()

    val messageDigest = MessageDigest.getInstance("MD5")

    val digest = messageDigest.digest(toByteArray())

    digest.forEach {
        var hex = Integer.toHexString(0xff and it.toInt())
        // A byte below 0x10 gives one hex digit, so a zero is prepended to keep two characters per
        // byte: 0x0a becomes 0a and every digest gives 32 characters.
        if (hex.length == 1) {
            sb.append("0")
        }
        sb.append(hex)
    }

    return sb.toString()
}
