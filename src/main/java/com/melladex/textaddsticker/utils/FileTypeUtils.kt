package com.melladex.textaddsticker.utils

import java.io.IOException
import java.io.InputStream

/**
 * Tells a picture's format from its first bytes.
 */
object FileTypeUtils {

    /**
     * Reads the head of the stream and closes it. Returns "jpg", "png", "gif", "webp" or "bmp", or
     * null for a null stream, an unreadable one or another format.
     */
    fun getFileType(inputStream: InputStream?): String? {
        if (inputStream == null) return null
        val head = ByteArray(12)
        var read = 0
        try {
            inputStream.use {
                while (read < head.size) {
                    val n = it.read(head, read, head.size - read)
                    if (n == -1) break
                    read += n
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        fun at(offset: Int, vararg bytes: Int) =
            read >= offset + bytes.size && bytes.indices.all { head[offset + it] == bytes[it].toByte() }
        return when {
            at(0, 0xFF, 0xD8, 0xFF) -> "jpg"
            at(0, 0x89, 0x50, 0x4E, 0x47) -> "png"
            at(0, 0x47, 0x49, 0x46, 0x38) -> "gif"
            at(0, 0x52, 0x49, 0x46, 0x46) && at(8, 0x57, 0x45, 0x42, 0x50) -> "webp"
            at(0, 0x42, 0x4D) -> "bmp"
            else -> null
        }
    }
}
