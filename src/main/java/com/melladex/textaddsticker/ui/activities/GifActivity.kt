/*
 * Screen for composing an animated text image and saving it. It observes two GifViewModel streams:
 * the text state, which it feeds into the GifView before redrawing, and the save result, which on
 * success records the output path and opens CommonImageActivity. A four-column grid of options
 * opens the text-input, text, background or animation dialogs. Both observers are attached before
 * getGifTextBean is requested, so the first emitted value reaches the view.
 */
package com.melladex.textaddsticker.ui.activities

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.ImageRecordBean
import com.melladex.textaddsticker.dialog.GifAnimationDialog
import com.melladex.textaddsticker.dialog.GifBackDialog
import com.melladex.textaddsticker.dialog.GifTextDialog
import com.melladex.textaddsticker.dialog.TextInputDialog
import com.melladex.textaddsticker.ui.adapters.GifNaviAdapter
import com.melladex.textaddsticker.utils.toast
import com.melladex.textaddsticker.viewmodel.GifViewModel
import com.melladex.textaddsticker.views.GifView

class GifActivity : BaseActivty() {
    private val gifViewModel: GifViewModel by viewModels()

    override fun getRootView(): Int {
        return R.layout.activity_gif
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_common_statubar_title).text = "文字GIF"
        findViewById<RelativeLayout>(R.id.rl_activity_gif_save).setOnClickListener {
            gifViewModel.save()
        }
    }

    override fun initData() {
        gifViewModel.gifTextLiveData.observe(this) {
            // The view takes only the first emitted bean; later emissions leave its bean unchanged
            // and only trigger reset().
            if (findViewById<GifView>(R.id.view_activity_gif).mGifTextBean == null) {
                findViewById<GifView>(R.id.view_activity_gif).mGifTextBean = it
            }
            findViewById<GifView>(R.id.view_activity_gif).reset()
        }

        gifViewModel.saveLiveData.observe(this) {
            if (it.isSuccess) {
                // The result data is cast to String, and that same path is both recorded in
                // history and passed as the "path" extra.
                saveRecord(it.data as String)
                val intent = Intent(this, CommonImageActivity::class.java)
                intent.putExtra("path", it.data as String)
                intent.putExtra("type", 1)
                startActivity(intent)
            } else {
                "保存失败".toast()
            }
        }
        // This call must come after both observe calls so that an immediate emission is not
        // missed.
        gifViewModel.getGifTextBean()
        gifViewModel.bindLoading(this)


        initNavi()
    }

    private fun initNavi() {
        val adapter = GifNaviAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_activity_gif).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recycler_activity_gif).adapter = adapter

        // The click position picks the action: 0 edits the text, 1 opens the text dialog, 2 opens
        // the background dialog, and any other index opens the animation dialog.
        adapter.onItemClickListener = {
            when (it) {
                0 -> {
                    editText()
                }
                1 -> {
                    val dialog = GifTextDialog()
                    dialog.show(supportFragmentManager, "gif_text")
                }
                2 -> {
                    val dialog = GifBackDialog()
                    dialog.show(supportFragmentManager, "gif_back")
                }
                else -> {
                    val dialog = GifAnimationDialog()
                    dialog.show(supportFragmentManager, "gif_animation")
                }
            }
        }
    }

    /**
     * 编辑文字
     */
    private fun editText() {
        val dialog = TextInputDialog()
        val bundle = Bundle()
        // Arguments are set only when a text bean exists; otherwise the dialog opens with no
        // "content" to prefill.
        gifViewModel.gifTextLiveData.value?.textBean?.let {
            bundle.putString("content", it.text)
            dialog.arguments = bundle
        }
        dialog.show(supportFragmentManager, "edit")
        dialog.inputCallback = object : TextInputDialog.InputCallback {
            override fun call(content: String) {
                // The current bean is changed in place rather than a new value being posted, so
                // observers are not notified and only the view is asked to redraw.
                val data = gifViewModel.gifTextLiveData.value ?: return
                data.textBean.text = content
                findViewById<GifView>(R.id.view_activity_gif).invalidate()
            }
        }

    }


    private fun saveRecord(result: String) {
        // Each save builds a new record stamped with the current time in milliseconds, using the
        // same type label as the screen title.
        val bean = ImageRecordBean().let {
            it.timestamp = System.currentTimeMillis()
            it.type = "文字GIF"
            it.path = result
            it
        }
        bean.save()
    }
}
