/*
 * Builds a GIF from the text-animation settings held in gifTextLiveData and saves it to the
 * phone's DCIM media area, reporting the outcome through saveLiveData. save() runs generateGif on
 * a temporary HandlerThread, which draws each frame with GifDrawer into a GifEncoder writing to a
 * cache file. The encoder's success callback hands the cache path to copy, which copies it to the
 * public media area off the main thread (copyForQ on Android 10+, copyFile below). getGifTextBean
 * (or another setter of gifTextLiveData) must run before save, or save fails immediately.
 */
package com.melladex.textaddsticker.viewmodel

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Size
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cs.core.GifFrame
import com.cs.encoder.GifEncodeOption
import com.ixralio.common_library.utils.IoUtils
import com.ixralio.map.base.BaseApplication
import com.melladex.textaddsticker.base.BaseViewModel
import com.melladex.textaddsticker.base.Rest
import com.melladex.textaddsticker.bean.GifTextBean
import com.melladex.textaddsticker.model.encode.GifDrawer
import com.melladex.textaddsticker.model.encode.GifEncoder
import com.melladex.textaddsticker.utils.logd
import com.ixralio.common_library.utils.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream

class GifViewModel : BaseViewModel() {

    /**
     * The settings for the GIF; save reads the value held at call time.
     */
    val gifTextLiveData = MutableLiveData<GifTextBean>()

    /**
     * Save result: a fail message, or on success the saved path (pre-Android 10) or content Uri
     * string.
     */
    val saveLiveData = MutableLiveData<Rest<String>>()

    fun getGifTextBean() {
        // Replaces any current bean with a fresh one at 20 frames per second.
        gifTextLiveData.value = GifTextBean(fps = 20)
    }

    fun save() {
        val gifTextBean = gifTextLiveData.value
        if (gifTextBean==null){
            "gifTextBean == null".logd()
            // Uses setValue, so save must be called on the main thread.
            saveLiveData.value = Rest.fail("gifTextBean == null")
            return
        }

        // Loading ends through stateComplete in the catch below, the encoder's fail callback, or
        // copy.
        stateLoading()
        // Frames are drawn off the main thread, on a thread with a Looper, which GifDrawer's
        // animators need. A frame that cannot be drawn ends loading and fails the save.
        val thread = HandlerThread("gif").apply { start() }
        Handler(thread.looper).post {
            try {
                generateGif(gifTextBean)
            } catch (e: Exception) {
                stateComplete()
                saveLiveData.postValue(Rest.fail(e.message ?: "generate fail"))
            }
            // Runs once generateGif returns or throws, letting already queued messages finish
            // first.
            thread.quitSafely()
        }
    }


    /**
     * Android 10 以下路由到这个方法，用来保存图片到媒体库
     * Saving pictures to your phone's media library
     */
    fun copyFile(context: Context, imagePath: String, originalPath: String): Boolean {
        val newFile = File(imagePath)
        // Creates missing DCIM subfolders so FileOutputStream can open the target.
        if (newFile.parentFile?.exists() == false) newFile.parentFile?.mkdirs()
        val oldFile = File(originalPath)
        var os: FileOutputStream? = null
        var fis: FileInputStream? = null
        try {
            os = FileOutputStream(newFile)
            fis = FileInputStream(oldFile)
            val arr = ByteArray(1024 * 1024)
            var len: Int
            // read returns -1 at end of file; each pass writes only the len bytes just read.
            while (fis.read(arr).also { len = it } != -1) {
                "length:$len".logd()
                os.write(arr, 0, len)
            }
            // Broadcasts a media scan so the new file shows up in the gallery.
            refreshPictures(context, newFile)
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            IoUtils.closeIO(os)
            IoUtils.closeIO(fis)
        }
        return false
    }

    /**
     * 将缓存文件缓冲到媒体库
     */
    fun copyForQ(context: Context, imageName: String, mimeType: String, originalPath: String): String? {
        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName) // 文件名
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType) // 图片格式
        // Android 10+ stores by relative folder; older versions need the absolute DATA path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
        } else {
            contentValues.put(MediaStore.Images.Media.DATA,
                Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_DCIM + "/" + imageName)
        }
        // A null Uri makes the method return null, which copy reports as a failure.
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        var os: OutputStream? = null
        var fis: FileInputStream? = null
        return if (uri != null) {
            try {
                os = context.contentResolver.openOutputStream(uri)
                val newFile = File(originalPath)
                fis = FileInputStream(newFile)
                val arr = ByteArray(1024 * 1024)
                var len: Int
                while (fis.read(arr).also { len = it } != -1) {
                    os!!.write(arr, 0, len)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } finally {
                IoUtils.closeIO(os)
                IoUtils.closeIO(fis)
            }
            uri.toString()
        } else null
    }

    /**
     * 生成Gif
     */
    @Throws(Exception::class)
    private fun generateGif(gifTextBean: GifTextBean): String {
        val frameWidth = gifTextBean.backBean.width
        val frameHeight = gifTextBean.backBean.height
        // A timestamped name keeps successive renders from overwriting each other in the cache
        // folder.
        val filePath = FileUtils.getFilePath(BaseApplication.context, "cache") + "/" + System.currentTimeMillis() + ".gif"
        val encoder = GifEncoder(getGifEncodeOption(frameWidth, frameHeight), filePath)

        val gifDrawer = GifDrawer().also {
            it.mGifTextBean = gifTextBean
        }

        val fps = gifTextBean.fps
        val totalTime = gifTextBean.duration
        // Example: fps 20 gives 50 ms per frame. An fps of 0 throws ArithmeticException, which
        // save's catch reports.
        val frameDelayMs = (1000L / fps)
        // Whole seconds only: a duration of 3000 ms at 20 fps gives 60, so the loop draws 61
        // frames at 0..3000 ms. A duration of 2500 ms gives 40, so drawing stops at 2000 ms.
        val totalFrame = (totalTime / 1000L).toInt() * fps
        for (i in 0..totalFrame) {
            val temPositionMs = i * frameDelayMs
            // Keeps the sampled time from going past the duration.
            val time = if (temPositionMs > totalTime) totalTime else temPositionMs
            val bitmap = gifDrawer.getCurrentFrame(time)
                ?: throw Exception("currentFrame==null").also { "currentFrame==null".logd() }
            if (i==totalFrame){
                // The final frame takes its delay from last_frame_delay, scaled by 1000, instead
                // of the regular per-frame delay.
                encoder.addFrame(GifFrame.CacheFrame(bitmap, i, time * 1000, (gifTextBean.last_frame_delay) * 1000))
            }else{
                encoder.addFrame(GifFrame.CacheFrame(bitmap, i, time * 1000, frameDelayMs.toInt()))
            }
        }
        // Registered after all frames are queued and before finishMake. Callbacks use postValue
        // because they may run off the main thread.
        encoder.setCallBack(object : GifEncoder.CallBack{
            override fun updateProgress(current: Int) {

            }

            override fun success() {
                copy(filePath)
            }

            override fun fail() {
                stateComplete()
                saveLiveData.postValue(Rest.fail("encode fail"))
            }

        })
        encoder.finishMake()

        return filePath
    }

    private fun copy(cachePath:String) {
        viewModelScope.launch {
            val currentTotalPath =  withContext(Dispatchers.IO){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The copy gets its own timestamped name, separate from the cache file's name.
                    copyForQ(BaseApplication.context, System.currentTimeMillis().toString() + ".gif",
                        "image/gif",cachePath)
                } else {
                    val currentTotalPath =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath +
                                "/acme/" + System.currentTimeMillis() + ".gif"
                    if (copyFile(BaseApplication.context,currentTotalPath,cachePath)) {
                        currentTotalPath
                    } else {
                        null
                    }
                }
            }

            // Back on viewModelScope's main dispatcher, so setValue is allowed here.
            stateComplete()
            // A null path from either copy branch is treated as failure.
            if (TextUtils.isEmpty(currentTotalPath)){
                saveLiveData.value = Rest.fail("path==null")
            }else{
                saveLiveData.value = Rest.success(currentTotalPath!!)
            }

        }
    }

    private fun getGifEncodeOption(frameWidth:Int,frameHeight:Int): GifEncodeOption {
        return GifEncodeOption().also {
            // Only the output size is set; frame dimensions come from the background bean.
            it.size = Size(frameWidth, frameHeight)
        }
    }

    private fun insertSystemPhotos(context: Context, file: File) {
        try {
            // Asks MediaStore to add a copy of the file to the image library.
            MediaStore.Images.Media.insertImage(context.contentResolver,
                file.absolutePath, file.name, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun refreshPictures(context: Context, file: File) {
        val intent = Intent()
        intent.action = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
        intent.data = Uri.fromFile(file)
        context.sendBroadcast(intent)
    }

}
