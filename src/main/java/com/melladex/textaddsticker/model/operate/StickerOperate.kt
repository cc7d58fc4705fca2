/*
 * Sticker tool panel. It slides the shared sticker container in and out through OperateImpl and
 * attaches an ImageStickerFragment whose picks are added as image stickers to the activity's
 * StickerView. During both the show and hide animations, the live StickerView is hidden and the
 * picture's image view shows a snapshot of the picture area instead. When each animation ends, the
 * activity's own bitmap is put back, the snapshot is recycled and the StickerView is shown again.
 */
package com.melladex.textaddsticker.model.operate

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.evrato.gifmaker.sticker.StickerView
import com.evrato.gifmaker.sticker.bean.ImageStickerBean
import com.evrato.gifmaker.sticker.utils.BitmapRecycleUtils
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.ui.activities.EditActivity
import com.melladex.textaddsticker.ui.fragments.BaseOperateFragment
import com.melladex.textaddsticker.ui.fragments.ImageStickerFragment

open class StickerOperate(editActivity: EditActivity) : OperateImpl(editActivity) {
    override fun getContainer(): View {
        return editActivity!!.findViewById(R.id.container_activity_edit_sticker)
    }

    var tempBitmap: Bitmap? = null

    override fun showStart() {
        super.showStart()
        // Kept in tempBitmap so the matching end callback can recycle it.
        tempBitmap = getScreenshot()
        editActivity!!.findViewById<ImageView>(R.id.img_activity_edit_show)
            .setImageBitmap(tempBitmap)
        editActivity!!.findViewById<StickerView>(R.id.sticker_activity_edit).visibility =
            View.GONE
    }

    override fun showEnd() {
        super.showEnd()
        editActivity!!.findViewById<ImageView>(R.id.img_activity_edit_show)
            .setImageBitmap(editActivity!!.bitmap)
        // Recycled only after the image view has been switched back to the activity bitmap, so the
        // view no longer displays it.
        BitmapRecycleUtils.recyle(tempBitmap)
        editActivity!!.findViewById<StickerView>(R.id.sticker_activity_edit).visibility =
            View.VISIBLE
    }

    override fun hideStart() {
        super.hideStart()
        // Same snapshot swap as showStart, this time bracketing the hide animation.
        tempBitmap = getScreenshot()
        editActivity!!.findViewById<ImageView>(R.id.img_activity_edit_show)
            .setImageBitmap(tempBitmap)
        editActivity!!.findViewById<StickerView>(R.id.sticker_activity_edit).visibility =
            View.GONE
    }

    override fun hideEnd() {
        super.hideEnd()
        editActivity!!.findViewById<ImageView>(R.id.img_activity_edit_show)
            .setImageBitmap(editActivity!!.bitmap)
        BitmapRecycleUtils.recyle(tempBitmap)
        editActivity!!.findViewById<StickerView>(R.id.sticker_activity_edit).visibility =
            View.VISIBLE
    }

    private fun getScreenshot(): Bitmap {
        val layout =
            editActivity!!.findViewById<RelativeLayout>(R.id.container_activity_edit_picture)
        // Destroying first drops any cache from an earlier snapshot, so buildDrawingCache renders
        // the layout's current contents.
        layout.destroyDrawingCache()
        layout.isDrawingCacheEnabled = true
        layout.buildDrawingCache()
        return layout.drawingCache
    }

    override fun getFragment(): BaseOperateFragment {
        val fragment = ImageStickerFragment()
        // Each call builds a new fragment with its own callback. addImageSticker does nothing once
        // editActivity has been cleared.
        fragment.setOperateCallback(object : ImageStickerFragment.OperateCallback {
            override fun addImageSticker(bitmap: Bitmap) {
                editActivity?.let {
                    val sticker = ImageStickerBean(bitmap)
                    it.findViewById<StickerView>(R.id.sticker_activity_edit).addSticker(sticker)
                }
            }

            override fun dismiss() {
                // Closing from the fragment goes through the full hide animation, which later
                // removes this fragment.
                hide()
            }
        })
        return fragment
    }
}
