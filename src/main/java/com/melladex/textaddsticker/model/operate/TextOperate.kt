/*
 * Text tool panel. It slides the same sticker container used by the sticker tool and attaches a
 * TextFragment, whose callback connects edits to the activity's StickerView and to the shared
 * bubbleBean value in TextDataManager. init adds a new bubble as a sticker and publishes it,
 * render redraws the StickerView after changes, and dismiss clears the shared bubble before
 * hiding. The start and end hooks swap the live StickerView for a snapshot of the picture area
 * during each animation. When the animation ends, they restore the activity bitmap and StickerView
 * and recycle the snapshot.
 */
package com.melladex.textaddsticker.model.operate

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.evrato.gifmaker.sticker.StickerView
import com.evrato.gifmaker.sticker.bean.BubbleBean
import com.evrato.gifmaker.sticker.utils.BitmapRecycleUtils
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.model.text.TextDataManager
import com.melladex.textaddsticker.ui.activities.EditActivity
import com.melladex.textaddsticker.ui.fragments.BaseOperateFragment
import com.melladex.textaddsticker.ui.fragments.TextFragment

class TextOperate(editActivity: EditActivity) : OperateImpl(editActivity) {
    override fun getContainer(): View {
        // Same container id as the sticker tool, so both tools animate one shared view.
        return editActivity!!.findViewById(R.id.container_activity_edit_sticker)
    }

    override fun getFragment(): BaseOperateFragment {
        val fragment = TextFragment()
        fragment.mOperateCallback = object : TextFragment.OperateCallback {
            override fun dismiss() {
                // Cleared before hide, so observers of the shared value no longer see this bubble
                // while the panel closes.
                TextDataManager.bubbleBean.value = null
                hide()
            }

            override fun init(bubbleBean: BubbleBean?) {
                // A null bubble is ignored: nothing is stored or added.
                if (bubbleBean == null) return
                TextDataManager.bubbleBean.value = bubbleBean
                editActivity!!.findViewById<StickerView>(R.id.sticker_activity_edit)
                    .addSticker(bubbleBean)
            }

            override fun render() {
                // Only redraws. The bubble object is already held by the StickerView, so changes
                // made to it appear on the next draw.
                editActivity!!.findViewById<StickerView>(R.id.sticker_activity_edit).invalidate()
            }
        }
        return fragment
    }

    var tempBitmap: Bitmap? = null

    override fun showStart() {
        super.showStart()
        // Stored so showEnd or hideEnd can recycle this snapshot after restoring the image view.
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
        // Recycled after the image view has been pointed back at the activity bitmap, not before.
        BitmapRecycleUtils.recyle(tempBitmap)
        editActivity!!.findViewById<StickerView>(R.id.sticker_activity_edit).visibility =
            View.VISIBLE
    }

    override fun hideStart() {
        super.hideStart()
        // The hide animation gets its own fresh snapshot, since the stickers may have changed
        // while the panel was open.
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
        // Discarding any earlier cache first makes buildDrawingCache render what the layout shows
        // now.
        layout.destroyDrawingCache()
        layout.isDrawingCacheEnabled = true
        layout.buildDrawingCache()
        return layout.drawingCache
    }
}
