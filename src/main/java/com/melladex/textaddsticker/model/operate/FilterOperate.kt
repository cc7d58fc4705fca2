/*
 * Filter mode keeps a mutable ARGB_8888 snapshot of the bitmap taken at construction. Each filter
 * choice copies that snapshot on the IO dispatcher, applies the filter to the copy and shows the
 * result, so filters never stack. Dismiss and back restore the snapshot. Complete keeps whatever
 * filtered image is showing.
 */
package com.melladex.textaddsticker.model.operate

import android.graphics.Bitmap
import android.view.View
import com.ixralio.common_library.utils.BitmapUtils
import com.melladex.textaddsticker.model.filter.Filter
import com.melladex.textaddsticker.ui.activities.EditActivity
import com.melladex.textaddsticker.ui.fragments.BaseOperateFragment
import com.melladex.textaddsticker.ui.fragments.FilterFragment
import kotlinx.android.synthetic.main.activity_edit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class FilterOperate(editActivity: EditActivity) : OperateImpl(editActivity) {
    /**
     * Unfiltered source for every filter, and the image that back or dismiss restore.
     */
    private lateinit var cacheBitmap: Bitmap

    /** The latest filter's work; a newer choice cancels it, so only the last choice is shown. */
    private var filterJob: Job? = null

    init {
        // This needs editActivity.bitmap to be set before the operate is built; if it is null,
        // construction throws.
        cacheBitmap = editActivity.bitmap!!.run {
            copy(Bitmap.Config.ARGB_8888, true)
        }.run {
            return@run Bitmap.createBitmap(this)
        }
    }

    override fun getContainer(): View = editActivity!!.container_activity_edit_filter

    /**
     * Undoes any filter preview by putting the snapshot back.
     */
    override fun back() {
        super.back()
        // 还原成改变之前的bitmap
        editActivity?.run {
            changeBitmap(cacheBitmap)
        }
    }

    override fun getFragment(): BaseOperateFragment = FilterFragment().apply {
        setOperateCallback(object : FilterFragment.OperateCallback {
            override fun filter(filter: Filter?) {
                // A null choice is ignored, and the current preview stays.
                if (filter == null) {
                    return
                }
                filterJob?.cancel()
                filterJob = scope.launch {
                    val bitmap = withContext(Dispatchers.IO) {
                        // Each choice starts from a fresh copy, so the snapshot itself is never
                        // filtered.
                        return@withContext cacheBitmap.copy(Bitmap.Config.ARGB_8888, true).run {
                            Bitmap.createBitmap(this)
                        }.run {
                            filter.filterBitmap(this)
                        }
                    }
                    // This runs after the IO block returns, and only if the job was not cancelled
                    // by a newer choice.
                    editActivity!!.changeBitmap(bitmap)
                }
            }

            override fun dismiss() {
                this@FilterOperate.hide()
                // Hides first, then discards the preview by restoring the snapshot.
                editActivity?.changeBitmap(cacheBitmap)
            }

            override fun complete() {
                // Complete keeps the filtered image, so the snapshot is released, once the scope's
                // job has ended: hide() cancels it, and it ends when no filter still copies it.
                job.invokeOnCompletion { BitmapUtils.recycle(cacheBitmap) }
                this@FilterOperate.hide()
            }

        })
    }
}
