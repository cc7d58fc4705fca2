/*
 * Lists sticker image paths and publishes each list on its own LiveData, wrapped in a Rest result.
 * Emoji and cartoon stickers come from an asset folder named by the caller, and net stickers come
 * from a "net_sticker" directory on the device file system. Each call launches in viewModelScope,
 * so the work is cancelled when the ViewModel is cleared. The listing runs on the IO dispatcher,
 * and the result is then set back on the main thread.
 */
package com.melladex.textaddsticker.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixralio.common_library.utils.FileUtils
import com.ixralio.map.base.BaseApplication
import com.melladex.textaddsticker.base.BaseViewModel
import com.melladex.textaddsticker.base.Rest
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StickerViewModel:BaseViewModel() {

    val emojiStickerData = MutableLiveData<Rest<List<String>>>()
    val cartoonStickerData = MutableLiveData<Rest<List<String>>>()
    val netStickerData = MutableLiveData<Rest<List<String>>>()


    fun getEmojiSticker(parentDir:String){
        val assetManager = BaseApplication.context.assets
        viewModelScope.launch {
            val rest = withContext(Dispatchers.IO){
                try {
                    val mutableList = mutableListOf<String>()
                    // AssetManager.list returns bare entry names, so each is prefixed with
                    // parentDir to form a path inside the assets, e.g. "emoji" plus "a.png" gives
                    // "emoji/a.png"; a null result leaves the list empty.
                    val fileNames = assetManager.list(parentDir)
                    fileNames?.let {
                        for(i in it.indices){
                            mutableList.add("${parentDir}/${it[i]}")
                        }
                    }
                    Rest.success<List<String>>(mutableList)
                }catch (e: IOException){
                    e.printStackTrace()
                    Rest.fail<List<String>>(msg = e.toString())
                }
            }
            // This runs on the main dispatcher after withContext returns, so setting value
            // directly is allowed.
            emojiStickerData.value = rest
        }
    }

    fun getCartoonSticker(parentDir:String){
        val assetManager = BaseApplication.context.assets
        viewModelScope.launch {
            val rest = withContext(Dispatchers.IO){
                try {
                    val mutableList = mutableListOf<String>()
                    val fileNames = assetManager.list(parentDir)
                    fileNames?.let {
                        for(i in it.indices){
                            mutableList.add("${parentDir}/${it[i]}")
                        }
                    }
                    Rest.success<List<String>>(mutableList)
                }catch (e: IOException){
                    e.printStackTrace()
                    Rest.fail<List<String>>(msg = e.toString())
                }
            }
            cartoonStickerData.value = rest
        }
    }
    fun getNetSticker(){
        viewModelScope.launch {
            val rest = withContext(Dispatchers.IO){

                // This branch has no try/catch and never fails: a missing path or a non-directory
                // gives an empty success list.
                val parentPath = FileUtils.getFilePath(BaseApplication.context, "net_sticker")
                val mutableList = mutableListOf<String>()
                val file = File(parentPath)
                if (file.isDirectory){
                    val fileNames = file.list()
                    fileNames?.let {
                        if (it.isNotEmpty()){
                            for (s in it) {
                                // Full file-system paths are stored here, unlike the
                                // asset-relative paths above.
                                mutableList.add("$parentPath/$s")
                            }
                        }
                    }
                }
                Rest.success<List<String>>(mutableList)
            }
            netStickerData.value = rest
        }
    }
}
