/*
 * Draws the sticker view's mixed sticker bitmap onto a copy of an image. The math treats the view
 * as showing the image fitted inside it and centered, so process builds the image-to-view matrix
 * and draws the overlay through its inverse, which moves view coordinates into image pixels.
 */
package com.melladex.textaddsticker.model.process

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import com.evrato.gifmaker.sticker.StickerView
import com.evrato.gifmaker.sticker.utils.BitmapRecycleUtils

class StickerProcess(val sticker: StickerView) :
    Process {
    private val paint: Paint

    init {
        paint = Paint()
        paint.isAntiAlias = true
    }

    override fun process(bitmap: Bitmap): Bitmap {
        // Without stickers the input comes back as the same object, so ProcessChain does not
        // recycle it.
        if (sticker.getBank() == null || sticker.getBank().size == 0) {
            return bitmap
        }
        val sw = bitmap.getWidth()
        val sh = bitmap.getHeight()
        val result = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)

        // 计算缩放
        val w = sticker.getWidth()
        val h = sticker.getHeight()
        val mixStickerBitmap: Bitmap = sticker.getMixStickerBitmap()
        var newW = w.toFloat()
        var newH = h.toFloat()
        val prRatio = newW / newH
        val bitmapRatio = 1f * sw / sh
        // Example: a 1000 by 1000 view and a 500 by 250 image give newW 1000, newH 500, sx 2, tx 0
        // and ty 250, so view point (500,500) lands on image point (250,125).
        if (bitmapRatio > prRatio) {
            newW = w.toFloat()
            newH = newW / bitmapRatio
        } else {
            newH = h.toFloat()
            newW = newH * bitmapRatio
        }
        val sx = newW / sw
        val sy = sx
        val matrix = Matrix()
        matrix.postScale(sx, sy)
        val tx = (w - newW) / 2
        val ty = (h - newH) / 2
        matrix.postTranslate(tx, ty)
        val inverse = Matrix()
        matrix.invert(inverse)
        canvas.save()
        canvas.setMatrix(inverse)
        canvas.drawBitmap(mixStickerBitmap, 0f, 0f, paint)
        canvas.restore()
        // The overlay bitmap is recycled right after it is drawn.
        BitmapRecycleUtils.recyle(mixStickerBitmap)
        return result
    }
}
