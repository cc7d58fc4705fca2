/*
 * Converts a picked image to JPEG, PNG or WEBP and saves it to the device's photo storage. It then
 * logs the save as an ImageRecordBean and opens CommonImageActivity on the new file. The
 * LocalMedia arrives through the intent extra that startActivity sets, and initData previews it
 * with Glide, shows its detected original type and wires the convert button. The radio group keeps
 * postfix and compressFormat in step, and save reads both when its background work runs. Saving
 * branches on Android Q: from Q on, BitmapUtils.saveBitmapToAlbum does the write; below Q, a
 * timestamped file is written under the public DCIM directory.
 */
package com.melladex.textaddsticker.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.ixralio.common_library.utils.BitmapUtils
import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.ImageRecordBean
import com.melladex.textaddsticker.utils.FileTypeUtils
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FormatActivity : BaseActivty() {
    companion object{
        /**
         * The extra key must match the one initData reads, because initData finishes the screen at
         * once when the localMedia extra is absent.
         */
        fun startActivity(context: Context, localMedia: LocalMedia){
            val intent = Intent(context, FormatActivity::class.java)
            intent.putExtra("localMedia", localMedia)
            context.startActivity(intent)
        }
    }

    /**
     * The default output matches the JPG choice. Both fields change together in the radio listener
     * and are read on the IO dispatcher inside save.
     */
    var postfix = ".jpg"
    var compressFormat = Bitmap.CompressFormat.JPEG

    override fun initView() {
        findViewById<TextView>(R.id.tv_common_statubar_title).text = "格式转换"
        // A checked id outside the three cases leaves the previous format and suffix in place.
        findViewById<RadioGroup>(R.id.rg_activity_fromat).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.rb_activity_fromat_jpg -> {
                    postfix = ".jpg"
                    compressFormat = Bitmap.CompressFormat.JPEG
                }
                R.id.rb_activity_fromat_png -> {
                    postfix = ".png"
                    compressFormat = Bitmap.CompressFormat.PNG
                }
                R.id.rb_activity_fromat_webp -> {
                    postfix = ".webp"
                    compressFormat = Bitmap.CompressFormat.WEBP
                }
            }
        }
    }

    override fun initData() {
        val localMedia = intent.getParcelableExtra<LocalMedia>("localMedia")
        if (localMedia == null){
            finish()
            return
        }

        Glide.with(this).load(localMedia.path).into(findViewById<ImageView>(R.id.img_activity_format))

        // From Q on, the media path is parsed as a Uri and opened through the content resolver.
        // Below Q, it is opened directly as a file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            val fileType = FileTypeUtils.getFileType(contentResolver.openInputStream(Uri.parse(localMedia.path)))
            findViewById<TextView>(R.id.tv_activity_format_original).text = fileType
        }else{
            val fileType = FileTypeUtils.getFileType(FileInputStream(localMedia.path))
            findViewById<TextView>(R.id.tv_activity_format_original).text = fileType
        }

        findViewById<TextView>(R.id.tv_activity_format_transform).setOnClickListener {
            save(localMedia)
        }
    }

    private fun save(localMedia: LocalMedia) {
        // Loading is shown before the IO block and hidden after it. Decoding, saving and recording
        // all run off the main thread, and only then is CommonImageActivity started with the
        // returned path under the key "path".
        launch {
            showLoading()
            val localPath = withContext(Dispatchers.IO){
                Thread.sleep(500)
                val bitmap = BitmapUtils.getBitmap(this@FormatActivity, localMedia.path)
                val localPath = saveBitmap(bitmap, compressFormat, postfix)
                record(localPath)
                localPath
            }
            hideLoading()
            val intent = Intent(this@FormatActivity, CommonImageActivity::class.java)
            intent.putExtra("path", localPath)
            startActivity(intent)

        }
    }

    override fun getRootView(): Int {
        return R.layout.activity_format
    }

    /**
     * On Q and later, this returns whatever saveBitmapToAlbum returns; below Q, it returns the
     * absolute DCIM file path. Both branches use quality 100 and name the file from the current
     * milliseconds plus postfix, for example a millisecond count followed by .webp.
     */
    internal fun saveBitmap(bitmap: Bitmap, compressFormat: Bitmap.CompressFormat, postfix: String): String{
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            val name = "${System.currentTimeMillis()}$postfix"
            BitmapUtils.saveBitmapToAlbum(this, name, "image/*", bitmap, compressFormat, 100)
        }else{
            val albumPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .absolutePath + "/" + System.currentTimeMillis() + postfix
            BitmapUtils.saveBitmap(this, albumPath, bitmap, compressFormat, 100, false, true)
            albumPath
        }
    }

    /**
     * Stores the saved path with the current time and a fixed type label for format conversion,
     * then calls save on the bean.
     */
    internal fun record(localPath: String){
        val recoedBean = ImageRecordBean()
        recoedBean.path = localPath
        recoedBean.timestamp = System.currentTimeMillis()
        recoedBean.type = "格式转换"
        recoedBean.save()
    }
}
