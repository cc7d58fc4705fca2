/*
 * Lets the user pick the output size, format and quality for an edited image, then renders and
 * saves it. initData works out the full output size from the source image's dimensions times the
 * width and height ratios passed in the intent. A seek bar then scales that size by a percentage.
 * The save button runs the path through ProcessChain and resizes the result to the chosen size on
 * an IO thread. It then writes the file, stores a history record and opens CommonImageActivity on
 * the saved location.
 */
package com.melladex.textaddsticker.ui.activities

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.widget.SeekBar

import com.evrato.gifmaker.sticker.utils.BitmapRecycleUtils
import com.ixralio.common_library.utils.BitmapSizeUtils
import com.ixralio.common_library.utils.BitmapUtils
import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.ImageRecordBean
import com.melladex.textaddsticker.model.process.ProcessChain
import com.melladex.textaddsticker.model.process.SizeProcess
import com.melladex.textaddsticker.utils.showToast

import kotlinx.android.synthetic.main.activity_params.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ParamsActivity : BaseActivty(){

    /**
     * Full output size at 100%, set in initData as the source size times the intent's ratios;
     * every seek bar percentage is applied to these two values.
     */
    var realWidth = 0
    var realHeight = 0
    /**
     * The size passed to SizeProcess on save; it starts equal to realWidth/realHeight and only
     * takes new values that pass the 100 px check.
     */
    var currentWidth = 0
    var currentHeight = 0
    /**
     * Last accepted seek bar progress, put back when a new progress would go under the minimum
     * size; 100 matches the initial full size.
     */
    var cacheProgress = 100

    var path : String ?= null

    override fun getRootView(): Int {
        return R.layout.activity_params
    }

    override fun initView() {
        tv_common_statubar_title.text = "保存参数"
        tv_activity_params_save.setOnClickListener {

            val qualityStr = edit_activity_params_quality.text.toString()
            if(TextUtils.isEmpty(qualityStr)){
                showToast("请输入图片输出质量")
                return@setOnClickListener
            }
            val quality = qualityStr.toInt()
            val endType: String
            val compressFormat:Bitmap.CompressFormat
            // The PNG and JPG buttons are checked in that order, and any other case, including
            // neither being checked, falls through to WEBP; endType becomes the file extension.
            if (rb_activity_params_png.isChecked) {
                endType = "png"
                compressFormat = Bitmap.CompressFormat.PNG
            } else if (rb_activity_params_jpg.isChecked) {
                endType = "jpg"
                compressFormat = Bitmap.CompressFormat.JPEG
            } else {
                endType = "webp"
                compressFormat = Bitmap.CompressFormat.WEBP
            }
            launch {
                showLoading()
                // Decoding, resizing, writing and the database record all run on the IO
                // dispatcher; hideLoading, the toast and the navigation run only after withContext
                // returns the saved location.
                val result = withContext(Dispatchers.IO){
                    Thread.sleep(500)
                    val bitmap =  ProcessChain.process(path!!)
                    val scaledBitmap =  SizeProcess(currentWidth,currentHeight).process(bitmap)
                    // The source bitmap is recycled once resized; only scaledBitmap is used afterwards.
                    BitmapRecycleUtils.recyle(bitmap)
                    val result: String
                    // From Android Q the bitmap goes through saveBitmapToAlbum with a
                    // millisecond-timestamp file name, and result is whatever that call returns;
                    // older versions write straight to an absolute path in the public DCIM
                    // directory.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                        val fileName = "${System.currentTimeMillis()}.$endType"
                        result = BitmapUtils.saveBitmapToAlbum(this@ParamsActivity,fileName,"image/*",scaledBitmap,compressFormat,quality)
                    }else{
                        result = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath+"/"+System.currentTimeMillis()+"."+endType
                        // No MediaStore insert (saveSystem false); the media scan (refreshPictures true) shows it in the gallery.
                        BitmapUtils.saveBitmap(this@ParamsActivity,result,scaledBitmap,compressFormat,quality,false,true)
                    }
                    // The record stores the same string that is later passed to
                    // CommonImageActivity as the path extra.
                    saveRecord(result)
                    return@withContext result
                }
                hideLoading()
                showToast("保存成功")
                val intent = Intent(this@ParamsActivity, CommonImageActivity::class.java)
                intent.putExtra("path",result)
                startActivity(intent)
            }
        }
    }

    /**
     * Stores one history entry with the current time, a fixed type label and the saved location;
     * it is called inside the IO block, so save() runs off the main thread.
     */
    private fun saveRecord(result: String) {
        val bean = ImageRecordBean()
        bean.timestamp = System.currentTimeMillis()
        bean.type = "图片加文字"
        bean.path = result
        bean.save()
    }

    override fun initData() {
        path = intent.getStringExtra("path")
        // Missing ratio extras default to 0f, which makes both real sizes 0.
        val widthRatio = intent.getFloatExtra("widthRatio",0f)
        val heightRatio = intent.getFloatExtra("heightRatio",0f)
        val size = BitmapSizeUtils.getSize(this, path)
        // toInt truncates, for example 1000 * 0.75f gives 750 and 333 * 0.5f gives 166.
        realWidth = (size[0] * widthRatio).toInt()
        realHeight = (size[1] * heightRatio).toInt()
        currentWidth = realWidth
        currentHeight = realHeight
        tv_activity_params_size.text = "$currentWidth * $currentHeight"
        sb_activity_params_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags are handled, so setting progress from code below does not
                // re-enter this check.
                if (!fromUser) {
                    return
                }
                // The Int product is divided by 100f before truncation: realWidth 1080 and
                // realHeight 720 at progress 50 give 540 * 360, while at progress 13 the height is
                // 720 * 13 / 100f = 93.6, truncated to 93, so that progress is rejected.
                val widthTemp = (realWidth * progress / 100f).toInt()
                val heightTemp = (realHeight * progress / 100f).toInt()
                // Output must stay at least 100 px on each side; otherwise restore the last valid progress
                if (widthTemp < 100 || heightTemp < 100) {
                    showToast("尺寸过小")
                    sb_activity_params_size.progress = cacheProgress
                    return
                }
                cacheProgress = progress
                currentWidth = widthTemp
                currentHeight = heightTemp
                tv_activity_params_size.text = "$currentWidth * $currentHeight"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }

}
