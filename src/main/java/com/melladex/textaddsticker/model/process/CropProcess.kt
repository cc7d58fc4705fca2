/*
 * Cuts a crop rectangle, given in the coordinates of a w by h preview area, out of a full-size
 * bitmap. init fits the bitmap inside that area at its own aspect ratio and centers it, then
 * records the preview-to-bitmap scale and the side offsets. process moves the rectangle by those
 * offsets, scales it, clamps it to the bitmap and copies that region.
 */
package com.melladex.textaddsticker.model.process

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.util.Log

import com.melladex.textaddsticker.model.clip.CropParamsBean

class CropProcess(val cropParamsBean: CropParamsBean) :
    Process {
    private var cropRect: RectF = cropParamsBean.mCropRect
    private val w: Float = cropParamsBean.width.toFloat()
    private val h: Float = cropParamsBean.height.toFloat()
    private var scale = 0f
    private var tw = 0f
    private var th = 0f

    /**
     * Example: a 1000 by 1000 area and a 2000 by 1000 bitmap give width 1000, height 500, scale 2,
     * tw 0 and th 250.
     */
    private fun init(bitmap: Bitmap) {
        var width: Float
        var height: Float
        val prRatio = w / h
        val bitmapWidth = bitmap.getWidth()
        val bitmapHeight = bitmap.getHeight()
        Log.d("CropProcess","---width:$bitmapWidth")
        Log.d("CropProcess","---height:$bitmapHeight")
        val bitmapRatio = bitmapWidth * 1f / bitmapHeight
        if (bitmapRatio > prRatio) {
            width = w
            height = width / bitmapRatio
        } else if (bitmapRatio < prRatio) {
            height = h
            width = height * bitmapRatio
        } else {
            width = w
            height = h
        }
        scale = bitmapWidth / width
        tw = (w - width) / 2
        th = (h - height) / 2
    }

    override fun process(bitmap: Bitmap): Bitmap {
        init(bitmap)
        val mapRect = RectF(cropRect)
        val matrix = Matrix()
        // With the example from init, the crop (100,300,500,700) becomes (200,100,1000,900) in
        // bitmap pixels.
        matrix.postTranslate(-tw, -th)
        matrix.postScale(scale, scale)
        matrix.mapRect(mapRect)
        // Clamping keeps createBitmap inside the bitmap when the rectangle reaches into the empty
        // bands around the fitted image.
        if (mapRect.left < 0) {
            mapRect.left = 0f
        }
        if (mapRect.top < 0) {
            mapRect.top = 0f
        }
        if (mapRect.right > bitmap.getWidth()) {
            mapRect.right = bitmap.getWidth().toFloat()
        }
        if (mapRect.bottom > bitmap.getHeight()) {
            mapRect.bottom = bitmap.getHeight().toFloat()
        }
        return Bitmap.createBitmap(
            bitmap,
            mapRect.left.toInt(),
            mapRect.top.toInt(),
            mapRect.width().toInt(),
            mapRect.height().toInt()
        )
    }
}
