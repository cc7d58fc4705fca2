/*
 * Crop mode for the edit screen: showing it swaps the sticker layer for the crop view and gives
 * that view the current bitmap's size and a ratio of -1f. The fragment's ratio buttons pass ratios
 * straight to the crop view. Confirming runs a CropProcess on the IO dispatcher, shows the result,
 * records the process in the shared ProcessChain, and hides the mode.
 */
package com.melladex.textaddsticker.model.operate

import android.util.Size
import android.view.View
import com.melladex.textaddsticker.model.clip.CropParamsBean
import com.melladex.textaddsticker.model.process.CropProcess
import com.melladex.textaddsticker.model.process.ProcessChain
import com.melladex.textaddsticker.ui.activities.EditActivity
import com.melladex.textaddsticker.ui.fragments.BaseOperateFragment
import com.melladex.textaddsticker.ui.fragments.CropFragment
import kotlinx.android.synthetic.main.activity_edit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class CropOperate(editActivity: EditActivity) : OperateImpl(editActivity) {
    override fun showStart() {
        super.showStart()
        editActivity!!.apply {
            crop_activity_edit.visibility = View.VISIBLE
            sticker_activity_edit.visibility = View.GONE

            // Posted to the view, so the size and ratio are applied after this visibility change,
            // and the bitmap is read only when the runnable runs.
            crop_activity_edit.post {
                val originalSize = Size(bitmap!!.width, bitmap!!.height)
                crop_activity_edit.setOriginalSize(originalSize)
                crop_activity_edit.setRatio(-1f)
            }
        }
    }

    override fun hideStart() {
        super.hideStart()
        editActivity!!.apply {
            crop_activity_edit.visibility = View.GONE
        }
    }

    /**
     * The crop view is hidden when hiding starts, but the sticker layer comes back only here, so
     * the two are never visible together.
     */
    override fun hideEnd() {
        super.hideEnd()
        editActivity!!.sticker_activity_edit.visibility = View.VISIBLE
    }

    override fun getContainer(): View = editActivity!!.container_activity_edit_clip

    override fun getFragment(): BaseOperateFragment = CropFragment().apply {
        itemClickCallback = object : CropFragment.ItemClickCallback {
            override fun call(ratio: Float) {
                editActivity!!.crop_activity_edit.setRatio(ratio)
            }
        }
        setOperateCallback(object : CropFragment.OperateCallback {
            override fun dismiss() {
                this@CropOperate.hide()
            }

            override fun crop() {
                editActivity?.run {
                    val source = bitmap
                    // A missing or recycled bitmap leaves nothing to crop, so the mode just
                    // closes.
                    if (source == null || source.isRecycled) {
                        this@CropOperate.hide()
                        return
                    }
                    // The crop rectangle, view size and scales are read here on the main thread,
                    // so the IO work below touches no view.
                    val params = crop_activity_edit.run {
                        return@run CropParamsBean(cropRect, width, height, widthScale, heightScale)
                    }
                    val process = CropProcess(params)
                    this@CropOperate.scope.launch {
                        val result = withContext(Dispatchers.IO) {
                            process.process(source)
                        }
                        // This runs after the IO work returns: the bitmap is swapped first, then
                        // the process is recorded, then the mode closes.
                        changeBitmap(result)
                        ProcessChain.chain.add(process)
                        this@CropOperate.hide()
                    }
                }
            }
        })
    }
}
