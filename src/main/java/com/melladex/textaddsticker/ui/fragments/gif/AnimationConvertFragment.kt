/*
 * Loads animation templates from a bundled JSON asset on the IO dispatcher, parses them with Gson,
 * and then shows them on the main thread in a four-column grid. Tapping a template writes it into
 * the activity-scoped GifViewModel's text state. If parsing fails, nothing is shown.
 */
package com.melladex.textaddsticker.ui.fragments.gif

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.bean.AnimationBean
import com.melladex.textaddsticker.ui.adapters.AnimationTemplateAdapter
import com.melladex.textaddsticker.utils.GridDecoration
import com.melladex.textaddsticker.utils.gson
import com.melladex.textaddsticker.utils.logd
import com.melladex.textaddsticker.viewmodel.GifViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.nio.charset.Charset

class AnimationConvertFragment : BaseFragment() {

    /**
     * Scoped to the activity, so other fragments in the same activity share this instance and its
     * gifTextLiveData.
     */
    val gifViewModel: GifViewModel by activityViewModels()

    override fun getRootView(): Int {
        return R.layout.fragment_animation_convert
    }

    override fun initView(view: View) {

    }

    override fun initData() {
        loadAnimationTemplates()
    }

    private fun loadAnimationTemplates() {
        lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) {
                val inputStream = requireContext().assets.open("AnimationTemplates")
                val byteArray = ByteArray(inputStream.available())
                inputStream.read(byteArray)
                inputStream.close()
                val charset: Charset = Charset.forName("utf-8")

                val jsonString = String(byteArray, charset)
                // Only JSON parsing failures are swallowed; asset read errors propagate
                try {
                    val animationType = object : TypeToken<List<AnimationBean>>() {}.type
                    // The type token keeps the generic element type, so Gson builds AnimationBean
                    // objects and not untyped maps.
                    val list: List<AnimationBean>? = gson.fromJson(jsonString, animationType)
                    return@withContext list
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This line runs only after a parse exception. The null result makes the coroutine
                // stop at the next step without touching the views.
                return@withContext null
            }

            val animationList = list ?: return@launch
            animationList.forEach { "animationBean:$it".logd() }

            // Four items per row; the decoration below adds spacing of 20 between items.
            view?.findViewById<RecyclerView>(R.id.recycler_animation_convert)!!.layoutManager = GridLayoutManager(requireContext(), 4)
            val adapter = AnimationTemplateAdapter(requireContext(), animationList)

            view?.findViewById<RecyclerView>(R.id.recycler_animation_convert)!!.adapter = adapter
            view?.findViewById<RecyclerView>(R.id.recycler_animation_convert)!!.addItemDecoration(GridDecoration(0, 20))

            // The click is ignored while gifTextLiveData has no value. Otherwise the same object
            // is changed in place and assigned back, so LiveData observers are notified of the new
            // convert.
            adapter.onItemClickListener = { convert ->
                gifViewModel.gifTextLiveData.value?.let { value ->
                    value.convert = convert
                    gifViewModel.gifTextLiveData.value = value
                }
            }
        }
    }

}
