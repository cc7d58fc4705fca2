/*
 * Loads text style templates through a fragment-scoped TextStyleViewModel and shows them in a
 * three-column grid once the result arrives. A failed load is reported through
 * TextStyleCallback.error, and a tapped template goes to updateStyle.
 */
package com.melladex.textaddsticker.ui.fragments.text

import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrato.gifmaker.sticker.bean.StyleTemplateBean
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.model.text.TextStyleBean
import com.melladex.textaddsticker.model.text.TextStyleViewModel
import com.melladex.textaddsticker.ui.adapters.TextStyleAdapter

class TextStyleFragment : BaseFragment() {

    private val textStyleViewModel: TextStyleViewModel by viewModels()

    var textStyleCallback: TextStyleCallback? = null

    override fun initView(view: View) {

    }

    override fun initData() {
        // With the fragment as lifecycle owner, LiveData delivers results only while the fragment
        // is at least started.
        textStyleViewModel.styleLiveData.observe(this) {
            if (it.isSuccess) {
                initStyleList(it.data)
            } else {
                textStyleCallback?.error()
            }
        }
        textStyleViewModel.load()
    }

    private fun initStyleList(textStyleBeans: List<TextStyleBean>?) {
        // A successful result with null data shows nothing and does not call error either.
        textStyleBeans ?: return

        val textStyleAdapter = TextStyleAdapter(requireContext(), textStyleBeans)
        requireView().findViewById<RecyclerView>(R.id.recycler_text_style).layoutManager =
            GridLayoutManager(requireContext(), 3)
        requireView().findViewById<RecyclerView>(R.id.recycler_text_style).adapter =
            textStyleAdapter
        textStyleAdapter.onItemClickListener = object : TextStyleAdapter.OnItemClickListener {
            override fun onItemClick(styleTemplateBean: StyleTemplateBean?) {
                // A null template is ignored and is not passed on.
                textStyleCallback?.updateStyle(styleTemplateBean ?: return)
            }
        }
    }

    override fun getRootView(): Int = R.layout.fragment_text_style

    /**
     * The owner implements this to apply a chosen template or to react to a failed load.
     */
    interface TextStyleCallback {
        fun updateStyle(styleTemplateBean: StyleTemplateBean)

        fun error()
    }
}
