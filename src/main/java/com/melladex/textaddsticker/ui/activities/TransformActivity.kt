/*
 * Provides a screen that turns typed text into a picture: the text field, six style dialogs and a
 * save button all act on one TransformView. Each edit or dialog callback writes into the view's
 * shared transformBean and then calls invalidate so the preview redraws from the bean. Saving asks
 * for storage permission first, then renders the view's cached bitmap to a PNG on an IO thread,
 * records the path, and opens CommonImageActivity on that path.
 */
package com.melladex.textaddsticker.ui.activities

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.permissionx.guolindev.PermissionX
import com.ixralio.common_library.utils.BitmapUtils
import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.ImageRecordBean
import com.melladex.textaddsticker.bean.TransformNaviEnum
import com.melladex.textaddsticker.dialog.TransformAlphaDialog
import com.melladex.textaddsticker.dialog.TransformBackDialog
import com.melladex.textaddsticker.dialog.TransformColorDialog
import com.melladex.textaddsticker.dialog.TransformPaddingDialog
import com.melladex.textaddsticker.dialog.TransformSizeDialog
import com.melladex.textaddsticker.dialog.TransformTypefaceDialog
import com.melladex.textaddsticker.ui.adapters.TransformAdapter
import com.melladex.textaddsticker.utils.showToast
import com.melladex.textaddsticker.utils.toast
import com.melladex.textaddsticker.views.TransformView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TransformActivity:BaseActivty() {

    override fun getRootView()=R.layout.activity_transform

    override fun initView() {

        findViewById<TextView>(R.id.tv_common_statubar_title).text = "文字转图片"
        // The save runs only after requestPermission reports that every permission was granted;
        // the bitmap is taken at tap time, so it matches what the preview shows then.
        findViewById<RelativeLayout>(R.id.rl_activity_transform_save).setOnClickListener {
            requestPermission {
                saveBitmap(findViewById<TransformView>(R.id.view_activity_transform).getCacheBitmap())
            }
        }
        findViewById<EditText>(R.id.edit_activity_transform)
            .addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Only afterTextChanged does work; the other two callbacks are required by TextWatcher
            // and left empty.
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                var text = s.toString()
                // An empty field is replaced by a fixed placeholder, so clearing the text never
                // leaves the bean with an empty string; typing "a" then deleting it shows the
                // placeholder again.
                text = if (TextUtils.isEmpty(text)) "输入文字" else text
                findViewById<TransformView>(R.id.view_activity_transform).transformBean.text =
                    text
                findViewById<TransformView>(R.id.view_activity_transform).invalidate()
            }

        })

    }

    /**
     * Wraps a save action behind a storage permission request; block runs only when all
     * permissions are granted, otherwise a toast is shown and nothing is saved.
     */
    private fun requestPermission(block:()->Unit){
        PermissionX.init(this)
            .permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .request { allGranted, _, _ ->
                if (allGranted) {
                    block()
                } else {
                    "文件保存缺少权限".toast()
                }
            }
    }

    override fun initData() {
        initTab()
    }

    /**
     * Builds the bottom toolbar; the click position chosen by TransformAdapter picks which style
     * dialog opens.
     */
    private fun initTab() {
        // The grid's span count is the number of TransformNaviEnum values, giving one column per
        // enum entry.
        findViewById<RecyclerView>(R.id.recycler_activity_transform_toolbar).layoutManager =
            GridLayoutManager(this, TransformNaviEnum.values().size)
        val adapter = TransformAdapter(this)
        adapter.itemClickListener = {
            when (it) {
                0 -> {
                    showTextColorDialog()
                }
                1 -> {
                    showSizeDialog()
                }
                2 -> {
                    showAlphaDialog()
                }
                3 -> {
                    showPaddingDialog()
                }
                4 -> {
                    showTypefaceDialog()
                }
                5 -> {
                    showBackDialog()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_activity_transform_toolbar).adapter = adapter
    }

    /**
     * Edits the four padding values of the bean and redraws after the dialog reports them.
     */
    private fun showPaddingDialog() {

        val dialog = TransformPaddingDialog()
        val bean = findViewById<TransformView>(R.id.view_activity_transform).transformBean
        dialog.paddCallback = {left,top,right,bottom->
            bean.leftPadding = left
            bean.topPadding = top
            bean.rightPadding = right
            bean.bottomPadding = bottom
             findViewById<TransformView>(R.id.view_activity_transform).invalidate()
        }

        // The current paddings are passed as arguments under the keys left, top, right and bottom,
        // so the dialog can start from the bean's present values.
        val bundle = Bundle()
        bundle.putInt("left",bean.leftPadding)
        bundle.putInt("top",bean.topPadding)
        bundle.putInt("right",bean.rightPadding)
        bundle.putInt("bottom",bean.bottomPadding)
        dialog.arguments = bundle
        dialog.show(supportFragmentManager,"transform_padding")

    }

    /**
     * The background can be a gradient or a solid colour; both callbacks change the same bean and
     * redraw.
     */
    private fun showBackDialog() {
        val dialog = TransformBackDialog()

        dialog.show(supportFragmentManager, "transform_back")

        dialog.gradientCallback = {
            findViewById<TransformView>(R.id.view_activity_transform)
                .transformBean.gradient = it
            findViewById<TransformView>(R.id.view_activity_transform).invalidate()
        }

        // Choosing a solid colour clears any gradient first, so the bean is left holding only the
        // solid colour.
        dialog.colorCallback = {
            findViewById<TransformView>(R.id.view_activity_transform).transformBean.gradient =
                null
            findViewById<TransformView>(R.id.view_activity_transform)
                .transformBean.backColor = it
            findViewById<TransformView>(R.id.view_activity_transform).invalidate()
        }

    }

    private fun showTypefaceDialog() {
        val dialog = TransformTypefaceDialog()
        dialog.typefaceCallback = {
            findViewById<TransformView>(R.id.view_activity_transform)
                .transformBean.typeface = it
            findViewById<TransformView>(R.id.view_activity_transform).invalidate()
        }
        dialog.show(supportFragmentManager, "transform_typeface")
    }

    /**
     * Sends the current text and background alpha under the keys text_alpha and back_alpha, and
     * each callback updates just its own alpha.
     */
    private fun showAlphaDialog() {
        val dialog = TransformAlphaDialog()
        val bundle = Bundle()
        bundle.putInt(
            "text_alpha",
            findViewById<TransformView>(R.id.view_activity_transform).transformBean.textAlpha
        )
        bundle.putInt(
            "back_alpha",
            findViewById<TransformView>(R.id.view_activity_transform).transformBean.backAlpha
        )
        dialog.arguments = bundle
        dialog.textAlphaCallback = {
            findViewById<TransformView>(R.id.view_activity_transform)
                .transformBean.textAlpha = it
            findViewById<TransformView>(R.id.view_activity_transform).invalidate()
        }
        dialog.backAlphaCallback = {
            findViewById<TransformView>(R.id.view_activity_transform)
                .transformBean.backAlpha = it
            findViewById<TransformView>(R.id.view_activity_transform).invalidate()
        }
        dialog.show(supportFragmentManager, "transform_alpha")
    }

    private fun showSizeDialog() {
        val dialog = TransformSizeDialog()
        // The bean keeps the size as a Float but the dialog takes an Int, so 24.7 becomes 24; once
        // the callback fires, the fraction is lost because it writes back it.toFloat().
        dialog.textSize =
            findViewById<TransformView>(R.id.view_activity_transform).transformBean.textSize.toInt()
        dialog.sizeCallback = {
            findViewById<TransformView>(R.id.view_activity_transform).transformBean.textSize =
                it.toFloat()
            findViewById<TransformView>(R.id.view_activity_transform).invalidate()
        }
        dialog.show(supportFragmentManager, "transform_size")
    }

    /**
     * Sets the text colour from the dialog's pick and redraws.
     */
    private fun showTextColorDialog() {
        val dialog = TransformColorDialog()
        dialog.show(supportFragmentManager, "transform_color")
        dialog.colorCallback = {
            findViewById<TransformView>(R.id.view_activity_transform).transformBean.textColor =it
            findViewById<TransformView>(R.id.view_activity_transform).invalidate()
        }
    }

    /**
     * 系统自带的方法实现view转bitmap
     */
    fun loadBitmapFromViewBySystem(v: View?): Bitmap? {
        // A null view gives a null bitmap rather than an exception.
        if (v == null) {
            return null
        }
        // Drawing cache is switched on and built before it is read; it is left enabled afterwards.
        v.isDrawingCacheEnabled = true
        v.buildDrawingCache()
        return v.drawingCache
    }

    /**
     * Stores one history entry with the current time, a fixed type label and the file path; it is
     * called from the IO block in saveBitmap, so the save happens off the main thread.
     */
    fun saveRecord(path: String) {

        val bean = ImageRecordBean().apply {
            this.timestamp = System.currentTimeMillis()
            this.type = "文字转图片"
            this.path = path
        }
        bean.save()

    }

    /**
     * Shows a loading state, writes the PNG on Dispatchers.IO, and then, back on the calling
     * context, hides the loading state, shows a toast and opens the result screen.
     */
    fun saveBitmap(bitmap: Bitmap?) {
        launch {

            showLoading()
            val path = withContext(Dispatchers.IO) {
                 // Blocks the IO worker for 500 ms before writing, so the loading state stays up
                 // for at least that long.
                 Thread.sleep(500)
                var path = ""
                // From Android Q on, the image goes through saveBitmapToAlbum with a timestamp
                // name, for example 1700000000000.png; on older versions the code builds a full
                // path in the public DCIM directory and writes to it directly.
                val sdk29 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                if (sdk29) {
                    val displayName = System.currentTimeMillis().toString() + ".png"
                    path = BitmapUtils.saveBitmapToAlbum(
                        this@TransformActivity,
                        displayName, "image/*", bitmap, Bitmap.CompressFormat.PNG, 100
                    )
                } else {
                    path =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            .getAbsolutePath() + "/" + System.currentTimeMillis() + ".png"
                    BitmapUtils.saveBitmap(
                        this@TransformActivity,
                        path, bitmap, Bitmap.CompressFormat.PNG, 100, false, true
                    )
                }
                // The record is saved with whatever path the chosen branch produced, before the
                // result is handed back to the main flow.
                saveRecord(path)
                return@withContext path

            }
            hideLoading()
            showToast("保存成功")
            // The saved file's path is passed under the extra key path so CommonImageActivity can
            // open the image.
            val intent = Intent(this@TransformActivity,CommonImageActivity::class.java)
            intent.putExtra("path",path)
            startActivity(intent)
        }
    }

}
