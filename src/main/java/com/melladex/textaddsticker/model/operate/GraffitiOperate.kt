/*
 * Graffiti mode shows the drawing view and hides the sticker layer, restoring both only at
 * hideEnd. Confirming takes the drawn bitmap from the graffiti view, resets the view, and adds the
 * bitmap as an image sticker, instead of merging it into the edited bitmap. Dismiss only hides,
 * without resetting the view.
 */
package com.melladex.textaddsticker.model.operate

import android.view.View
import com.evrato.gifmaker.sticker.bean.ImageStickerBean
import com.melladex.textaddsticker.ui.activities.EditActivity
import com.melladex.textaddsticker.ui.fragments.BaseOperateFragment
import com.melladex.textaddsticker.ui.fragments.GraffitiFragment
import kotlinx.android.synthetic.main.activity_edit.*

/**
 * 涂鸦操作
 */
class GraffitiOperate(editActivity: EditActivity) : OperateImpl(editActivity) {
    override fun showStart() {
        super.showStart()
        editActivity!!.apply {
            graffiti_activity_edit.visibility = View.VISIBLE
            sticker_activity_edit.visibility = View.GONE
        }
    }

    override fun hideEnd() {
        super.hideEnd()
        editActivity!!.apply {
            graffiti_activity_edit.visibility = View.GONE
            sticker_activity_edit.visibility = View.VISIBLE
        }
    }

    override fun getContainer(): View = editActivity!!.container_activity_edit_graffiti

    // The fragment gets the same graffiti view that the confirm step reads from and resets.
    override fun getFragment(): BaseOperateFragment = GraffitiFragment(editActivity!!.graffiti_activity_edit).apply {
        setOperateCallback(object : GraffitiFragment.OperateCallback {
            override fun graffiti() {
                // The drawing is captured before the reset below.
                val bitmap = editActivity!!.graffiti_activity_edit.getPaintBit()
                // 重置涂鸦view
                editActivity!!.graffiti_activity_edit.reset()
                // 添加bitmap到贴纸上
                editActivity!!.sticker_activity_edit.addSticker(ImageStickerBean(bitmap))
                this@GraffitiOperate.hide()
            }

            override fun dismiss() {
                // No reset here, so the drawing stays in the view for the next time this mode
                // opens.
                this@GraffitiOperate.hide()
            }
        })
    }
}
