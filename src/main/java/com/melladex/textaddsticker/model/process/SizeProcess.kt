package com.melladex.textaddsticker.model.process

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/**
 * Scales the picture to exactly width x height. The result is always a new bitmap, since the
 * caller recycles the input afterwards.
 */
class SizeProcess(private val width: Int, private val height: Int) : Process {

    override fun process(bitmap: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(bitmap, null, Rect(0, 0, width, height), Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }
}
