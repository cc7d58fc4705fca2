/*
 * Loads the text style templates for a picker and publishes them with one of them marked as
 * selected. The work runs off the main thread: it reads the JSON asset "text_template", parses it
 * into a list of StyleTemplateBean, and wraps each entry in an unselected TextStyleBean.
 * updateState then marks the selection by matching template names against
 * TextDataManager.bubbleBean. Back on the viewModelScope thread, styleLiveData receives either a
 * success holding the list or a failure message.
 */
package com.melladex.textaddsticker.model.text

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.evrato.gifmaker.sticker.bean.BubbleBean
import com.evrato.gifmaker.sticker.bean.StyleTemplateBean
import com.ixralio.map.base.BaseApplication
import com.melladex.textaddsticker.base.BaseViewModel
import com.melladex.textaddsticker.base.Rest
import com.melladex.textaddsticker.utils.gson
import java.io.InputStream
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TextStyleViewModel : BaseViewModel() {
    /**
     * Observers get Rest.success with the marked list, or Rest.fail when the asset could not be
     * parsed into a list.
     */
    val styleLiveData = MutableLiveData<Rest<List<TextStyleBean>>>()

    private var styleBeans: List<BubbleBean> = ArrayList()

    /**
     * Each call reads and parses the asset again and posts a new value. Earlier lists are not
     * reused.
     */
    fun load(){
        viewModelScope.launch {
            // The asset read, the parse and the selection marking all happen on the IO dispatcher.
            // The LiveData value is assigned only after withContext returns to the launching
            // coroutine's context.
            val beans = withContext(Dispatchers.IO) {
                var result:List<TextStyleBean>? = null
                val ips: InputStream = BaseApplication.context.assets.open("text_template")
                val size = ips.available()
                val bytes = ByteArray(size)
                ips.read(bytes)
                val content = String(bytes, charset("utf-8"))
                // The anonymous TypeToken subclass keeps the generic element type, which
                // List<StyleTemplateBean> alone would lose to erasure. Gson needs that type to
                // build StyleTemplateBean items.
                val type: Type = object : TypeToken<List<StyleTemplateBean>>() {}.type
                // Parse failures yield null; later errors are not swallowed
                val beans: List<StyleTemplateBean>? = try {
                    gson.fromJson(content,type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (beans != null) {
                    result = ArrayList()
                    for (bean in beans) {
                        // Every style starts unselected, so updateState alone decides which
                        // entries end up selected.
                        result.add(TextStyleBean(false,bean))
                    }
                    result.run {
                        updateState(this)
                    }
                }
                // A null result means the parse failed, and it sends the load down the fail branch
                // below.
                result
            }


            if (beans == null) {
                styleLiveData.value = Rest.fail("模板读取出错")
            } else {
                styleLiveData.value = Rest.success(beans)
            }
        }
    }

    /**
     * With no current bubble, the first style is marked. Otherwise every style whose template name
     * equals the selected one is marked. For example, with the current name "B" and styles [A, B,
     * C], only B becomes selected.
     */
    private fun updateState(styles:List<TextStyleBean>){
        val selectedStyle = TextDataManager.bubbleBean.value
        if (selectedStyle == null) {
            styles[0].selected = true
        } else {
            for (style in styles) {
                if (style.styleTemplateBean.name == selectedStyle.styleTemplateBean.name) {
                    style.selected = true
                }
            }
        }
    }
}
