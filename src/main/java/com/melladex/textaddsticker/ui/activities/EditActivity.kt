/*
 * Runs a photo editing screen that takes a LocalMedia from its intent, decodes it off the main
 * thread, shows it, and lays a StickerView over it. A grid of tabs picks one OperateImpl tool at a
 * time into currentOperate, and its show, isExpand and back calls open and collapse the tool
 * panels. Sticker taps open text editing only when a TextOperate is current, and the copy button
 * duplicates the selected image or bubble sticker. The shared ProcessChain gets a StickerProcess
 * bound to this screen's StickerView, and its chain is cleared when the photo is replaced and when
 * the screen is destroyed. Save passes the path and the ratios of the current bitmap's size to its
 * size at load time on to ParamsActivity.
 */
package com.melladex.textaddsticker.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.evrato.gifmaker.sticker.StickerView
import com.evrato.gifmaker.sticker.bean.BubbleBean
import com.evrato.gifmaker.sticker.bean.ImageStickerBean
import com.evrato.gifmaker.sticker.bean.StickerBean
import com.evrato.gifmaker.sticker.item.EditorItem
import com.ixralio.common_library.utils.BitmapUtils
import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.EditNaviEnum
import com.melladex.textaddsticker.dialog.EditCancelDialog
import com.melladex.textaddsticker.dialog.TextInputDialog
import com.melladex.textaddsticker.model.operate.CropOperate
import com.melladex.textaddsticker.model.operate.FilterOperate
import com.melladex.textaddsticker.model.operate.GraffitiOperate
import com.melladex.textaddsticker.model.operate.OperateImpl
import com.melladex.textaddsticker.model.operate.StickerOperate
import com.melladex.textaddsticker.model.operate.TextOperate
import com.melladex.textaddsticker.model.process.ProcessChain
import com.melladex.textaddsticker.model.process.StickerProcess
import com.melladex.textaddsticker.model.text.TextDataManager
import com.melladex.textaddsticker.ui.adapters.EditorAdapter
import com.melladex.textaddsticker.utils.GlideEngine
import com.melladex.textaddsticker.utils.logd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditActivity : BaseActivty() {

    companion object {
        /**
         * The extra key "localMedia" must match the key that initData reads back with
         * getParcelableExtra.
         */
        fun startActivity(context: Context, localMedia: LocalMedia) {
            val intent = Intent(context, EditActivity::class.java)
            intent.putExtra("localMedia", localMedia)
            context.startActivity(intent)
        }
    }

    /**
     * Holds the tool panel that is open now, with null meaning none; the tabs and onTimeClick set
     * it, and back presses and sticker deletion clear it.
     */
    var currentOperate: OperateImpl? = null
    /**
     * Holds the bitmap's size right after loadImage decodes it, not the size of the file, and is
     * the baseline for the save ratios.
     */
    var originalWidth: Int? = null
    var originalHeight: Int? = null
    /**
     * Holds the bitmap on screen; changeBitmap swaps it and recycles the old one.
     */
    var bitmap: Bitmap? = null
    var localMedia: LocalMedia? = null

    override fun getRootView(): Int {
        return R.layout.activity_edit
    }

    override fun initView() {
        findViewById<AppCompatImageView>(R.id.img_activity_edit_return).setOnClickListener {
            showExitTips()
        }

        findViewById<AppCompatImageView>(R.id.img_activity_edit_save).setOnClickListener {
            val intent = Intent(this@EditActivity, ParamsActivity::class.java)
            // The ratios measure how much later edits resized the loaded bitmap; for example,
            // loaded at 1000x750 and cropped to 500x750, this gives widthRatio 0.5 and heightRatio
            // 1.0.
            val widthRatio = bitmap!!.width * 1.0f / originalWidth!!
            val heightRatio = bitmap!!.height * 1.0f / originalHeight!!
            intent.putExtra("path", localMedia?.path)
            intent.putExtra("widthRatio", widthRatio)
            intent.putExtra("heightRatio", heightRatio)
            startActivity(intent)
        }

        initSticker()

        findViewById<TextView>(R.id.tv_activity_edit_copy).setOnClickListener {
            // Does nothing when no sticker is selected.
            val item = findViewById<StickerView>(R.id.sticker_activity_edit).currentItem ?: return@setOnClickListener
            val data = item.data
            // Image stickers are duplicated with clone and bubbles with copy; any other type is
            // not copied.
            when (data.type) {
                // image sticker
                StickerBean.TYPE_IMAGE -> {
                    data as ImageStickerBean
                    val copy = data.clone() as ImageStickerBean
                    findViewById<StickerView>(R.id.sticker_activity_edit).addSticker(copy)
                }
                // text bubble
                StickerBean.TYPE_Bubble -> {
                    data as BubbleBean
                    val copy = data.copy()
                    findViewById<StickerView>(R.id.sticker_activity_edit).addSticker(copy)
                }
            }
        }
    }

    private fun initSticker() {
        findViewById<StickerView>(R.id.sticker_activity_edit).setOnItemClick(object : StickerView.OnItemClick {
            // Reacts only to bubble stickers and only while the text tool is current; the dialog
            // starts with the bubble's text, and the callback writes the new text back and sets
            // needCalculate before the view is redrawn.
            override fun onClick(item: EditorItem?) {
                if (item == null) {
                    return
                }
                if (item.data.type != StickerBean.TYPE_Bubble) {
                    return
                }

                (item.data as BubbleBean).apply bubble@{
                    if (currentOperate != null && currentOperate is TextOperate) {
                        TextInputDialog().apply {
                            arguments = Bundle().apply {
                                putString("content", this@bubble.content)
                            }
                            inputCallback = object : TextInputDialog.InputCallback {
                                override fun call(content: String) {
                                    this@bubble.content = content
                                    this@bubble.needCalculate = true
                                    findViewById<StickerView>(R.id.sticker_activity_edit).invalidate()
                                }
                            }
                            show(supportFragmentManager, "input")
                        }
                    }
                }
            }

            // Opens the text tool for this bubble only when no tool is open; the bubble goes into
            // TextDataManager.bubbleBean before TextOperate is built.
            override fun onTimeClick(item: EditorItem?) {
                if (item == null) {
                    return
                }
                if (item.data.type != StickerBean.TYPE_Bubble) {
                    return
                }
                (item.data as BubbleBean).apply {
                    if (currentOperate == null) {
                        TextDataManager.bubbleBean.value = this
                        currentOperate = TextOperate(this@EditActivity)
                        currentOperate?.show()
                    }
                }
            }

            // When an expanded text panel is open, deleting a sticker collapses it and clears
            // currentOperate.
            override fun onItemDelete() {
                if (currentOperate != null && currentOperate is TextOperate) {
                    if ((currentOperate as TextOperate).isExpand()) {
                        (currentOperate as TextOperate).back()
                        currentOperate = null
                    }
                }
            }

        })

        // The copy button is visible only while the observer reports true.
        findViewById<StickerView>(R.id.sticker_activity_edit).setEditorItemObserver { show ->
            logd("observe:$show")
            findViewById<TextView>(R.id.tv_activity_edit_copy).visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    override fun initData() {
        // Without the extra there is nothing to edit, so the screen closes before any loading or
        // tab setup.
        localMedia = intent.getParcelableExtra("localMedia")
        if (localMedia == null) {
            finish()
            return
        }

        loadImage(localMedia!!)
        initTab()

        // Binds the global sticker step to this screen's StickerView.
        ProcessChain.stickerProcess = StickerProcess(findViewById<StickerView>(R.id.sticker_activity_edit))
    }

    private fun initTab() {
        // The span count equals the number of EditNaviEnum entries, so every tab fits in one row.
        findViewById<RecyclerView>(R.id.recycler_activity_edit).layoutManager = GridLayoutManager(this, EditNaviEnum.values().size)
        val tabAdapter = EditorAdapter(this)
        // tab index: 0 text, 1 replace, 2 sticker, 3 crop, 5 graffiti, others filter
        tabAdapter.itemClickListener = {
            when (it) {
                // Index 4 and any index not listed fall through to FilterOperate. Tab 1 leaves
                // currentOperate unchanged, so the show call after the when acts on whatever tool
                // was already held.
                0 -> {
                    currentOperate = TextOperate(this)
                }
                1 -> {
                    replace()
                }
                2 -> {
                    currentOperate = StickerOperate(this)
                }
                5 -> {
                    currentOperate = GraffitiOperate(this)
                }
                3 -> {
                    currentOperate = CropOperate(this)
                }
                else -> {
                    currentOperate = FilterOperate(this)
                }
            }
            currentOperate?.show()
        }
        findViewById<RecyclerView>(R.id.recycler_activity_edit).adapter = tabAdapter
    }

    private fun replace() {
        // Opens the gallery for one still image, with GIFs excluded.
        PictureSelector.create(this@EditActivity)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .imageEngine(GlideEngine.createGlideEngine())
            .isGif(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // An empty or null result keeps the current photo and its steps.
                    if (result.isNullOrEmpty()) {
                        return
                    }
                    localMedia = result[0]
                    // The steps made on the replaced photo don't apply to the new one.
                    ProcessChain.chain.clear()
                    loadImage(localMedia!!)
                }

                override fun onCancel() {}
            })
    }

    private fun loadImage(localMedia: LocalMedia) {
        // Shows loading while loadBitmapOnSize decodes on the IO dispatcher with 1000 as its size
        // argument, then stores the bitmap and its size on the main side.
        launch {
            showLoading()
            bitmap = withContext(Dispatchers.IO) {
                BitmapUtils.loadBitmapOnSize(this@EditActivity, localMedia.path, 1000)
            }
            hideLoading()

            // Recording the size here resets the save ratios to 1.0 for each newly loaded photo.
            originalWidth = bitmap?.width
            originalHeight = bitmap?.height


            // Glide displays the decoded bitmap object directly instead of reloading it from the
            // path.
            Glide.with(this@EditActivity)
                .load(bitmap)
                .into(findViewById<ImageView>(R.id.img_activity_edit_show))
        }
    }

    override fun isNeedHideStatubar(): Boolean {
        return true
    }


    override fun isNeedDarkStatubar(): Boolean {
        return false
    }


    fun changeBitmap(bitmap: Bitmap) {
        // Passing the bitmap already on screen returns early, so the displayed bitmap is never
        // recycled.
        if (this.bitmap == bitmap) {
            return
        }

        // The old bitmap is kept until Glide has been given the new one, and only then recycled.
        val temp = this.bitmap
        this.bitmap = bitmap

        Glide.with(this)
            .load(this.bitmap)
            .into(findViewById<ImageView>(R.id.img_activity_edit_show))

        BitmapUtils.recycle(temp)
    }

    override fun onBackPressed() {
        // An expanded tool panel takes the back press and collapses, and the exit prompt shows
        // only when no panel is expanded.
        if (currentOperate != null && currentOperate!!.isExpand()) {
            currentOperate?.back()
            currentOperate = null
            return
        }

        showExitTips()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the stickers and the shared chain stops this session's stickers and steps from
        // carrying into the next one.
        findViewById<StickerView>(R.id.sticker_activity_edit).clear()
        ProcessChain.chain.clear()
    }

    private fun showExitTips() {
        // The screen closes only through the dialog's exit callback.
        EditCancelDialog().apply {
            exitCallback = {
                finish()
            }
            show(supportFragmentManager, "exit")
        }
    }
}
