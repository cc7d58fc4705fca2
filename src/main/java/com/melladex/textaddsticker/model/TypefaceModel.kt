/*
 * Builds the font list offered to the user from four sources: a built-in default, font files
 * bundled under assets/fonts, files saved in the app's external font folder, and server fonts not
 * already present. loadNetTypeface fetches the server list. The caller passes that Rest into
 * getTypefaces, which rebuilds the list field from local fonts and then appends server entries
 * whose names are not already listed. The same list instance is cleared and refilled on each
 * getTypefaces call, so a list returned earlier changes with it.
 */
package com.melladex.textaddsticker.model

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import com.xinlan.imageeditlibrary.dragon.TextTypeface
import com.ixralio.adder.net.BaseApi
import com.ixralio.adder.net.RetrofitUtils
import com.ixralio.map.base.BaseApplication
import com.melladex.textaddsticker.base.BaseModel
import com.melladex.textaddsticker.base.Rest
import com.melladex.textaddsticker.model.text.TTFBean
import java.io.File
import java.io.IOException

/**
 * 字体相关
 */


class TypefaceModel : BaseModel() {

    val list = ArrayList<TextTypeface>()

    suspend fun getTypefaces(rest: Rest<List<TTFBean>>): List<TextTypeface> {
        list.clear()
        val localTypefaces = loadLocalTypeface(BaseApplication.context)
        this.list.addAll(localTypefaces)
        // Server fonts are merged only when the fetch succeeded; otherwise the result holds local
        // fonts only.
        if (rest.isSuccess) removeExitTtfs(rest.data, this.list)
        return this.list
    }


    /**
     * 加载网络字体
     */
    suspend fun loadNetTypeface(): Rest<List<TTFBean>> {
        try {
            val respone =
                RetrofitUtils.getInstance().create(BaseApi::class.java).loadTypeface(System.currentTimeMillis()).await()
            return if (respone.ret == "0") {
                Rest.success(respone.data)
            } else Rest.fail("网络请求失败 code:" + respone.ret)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return Rest.fail("网络请求失败")
    }



    /**
     * 加载本地字体目录中的字体
     */
    fun loadLocalTypeface(context: Context): List<TextTypeface> {
        val typefaceBeans = ArrayList<TextTypeface>() //字体集合
        val defaultTypeface = TextTypeface()
        defaultTypeface.type = TextTypeface.TYPE_DEFAULT
        defaultTypeface.fileName = "默认"
        // The default entry is added first and starts selected, so a freshly built list always
        // begins with a selected default at index 0.
        defaultTypeface.isSelected = true
        defaultTypeface.tf = Typeface.DEFAULT
        typefaceBeans.add(defaultTypeface)
        try {
            //从assets字体目录获取
            val names = context.assets.list("fonts") ?: arrayOf()
            for (name in names) {
                val fontBean = TextTypeface()
                val split = name.split("\\.".toRegex()).toTypedArray() //去掉后缀名
                // Preview .jpg images share the fonts folder and are skipped. For a.ttf, the entry
                // gets fileName a, address fonts/a.ttf and previewPath fonts/a.jpg.
                if ("jpg".equals(split[1], ignoreCase = true)) continue
                fontBean.fileName = split[0]
                fontBean.address = "fonts/$name"
                fontBean.previewPath = "fonts/" + split[0] + ".jpg"
                fontBean.type = TextTypeface.TYPE_ASSET
                typefaceBeans.add(fontBean)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        //从本地目录字体目录中获取
        val names = ArrayList<String>()
        val path = context.getExternalFilesDir("")!!.absolutePath + "/font"
        val f = File(path)
        if (f.exists()) {
            val files = f.listFiles()
            if (files != null) {
                for (ff in files) {
                    val fontBean = TextTypeface()
                    val split = ff.name.split("\\.".toRegex()).toTypedArray() //去掉后缀名
                    // For font.ttf, split gives ["font","ttf"], which is kept. A file named .ttf
                    // gives an empty base and is skipped, and a name with no dot has size 1 and is
                    // skipped.
                    if (split.size > 1 && !TextUtils.isEmpty(split[0])) {
                        names.add(split[0])
                        fontBean.fileName = split[0]
                        fontBean.address = ff.absolutePath
                        fontBean.type = TextTypeface.TYPE_LOCAL
                        // The preview path here is the parent folder plus the base name, with no
                        // extension.
                        fontBean.previewPath = ff.parent + "/" + split[0]
                        typefaceBeans.add(fontBean)
                    }
                }
            }
        }

        return typefaceBeans
    }

    /**
     * 移除已经下载好了的
     */
    private fun removeExitTtfs(ttfBeans: List<TTFBean>?, textTypefaces: MutableList<TextTypeface>) {
        if (ttfBeans == null || ttfBeans.size == 0) return
        for (f in ttfBeans) {
            var flag = false
            for (typeface in textTypefaces) {
                // Matching is by fileName against the server name, so a downloaded a.ttf (fileName
                // a) hides a server font named a.
                if (typeface.fileName == f.name) flag = true
            }
            if (flag) continue
            val ft = TextTypeface()
            ft.fileName = f.name
            ft.downloadUrl = f.path
            ft.type = TextTypeface.TYPE_SERVER
            ft.previewPath = f.image
            // New entries go into the same list the inner loop scans, so a repeated server name
            // yields only one entry.
            ft.isNeedDownload = 1
            textTypefaces.add(ft)
        }
    }
}
