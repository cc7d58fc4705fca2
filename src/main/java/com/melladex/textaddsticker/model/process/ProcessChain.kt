/*
 * Loads the image at path, passes it through every Process in chain in list order and then through
 * stickerProcess if set, and returns the final bitmap. Both are shared global state that callers
 * fill before calling process.
 */
package com.melladex.textaddsticker.model.process

import android.graphics.Bitmap

import com.evrato.gifmaker.sticker.utils.BitmapRecycleUtils
import com.ixralio.common_library.utils.BitmapUtils
import com.ixralio.map.base.BaseApplication

object ProcessChain {
    val chain: MutableList<Process> = ArrayList()
    var stickerProcess: StickerProcess? = null

    suspend fun process(path: String?): Bitmap {
        var bitmap = BitmapUtils.loadBitmapOnSize(BaseApplication.context, path, 1000)
        for (process in chain) {
            val outBitmap = process.process(bitmap)
            // A step may return its input, as StickerProcess does without stickers, so only a
            // replaced bitmap is recycled.
            if (bitmap != outBitmap) {
                BitmapRecycleUtils.recyle(bitmap)
            }
            bitmap = outBitmap
        }
        val sticker = stickerProcess
        if (sticker != null) {
            val outBitmap = sticker.process(bitmap)
            if (bitmap != outBitmap) {
                BitmapRecycleUtils.recyle(bitmap)
            }
            bitmap = outBitmap
        }
        return bitmap
    }
}
