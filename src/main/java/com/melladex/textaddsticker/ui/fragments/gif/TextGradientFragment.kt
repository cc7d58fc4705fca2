/*
 * Shows the same seven-column gradient grid as the background picker, but applies the choice to
 * the text part of the shared GIF state. Text has no separate flag for gradients, so a null
 * gradient is how "none" is stored.
 */
package com.melladex.textaddsticker.ui.fragments.gif

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.model.text.GradientHelper
import com.melladex.textaddsticker.ui.adapters.GradientAdapter
import com.melladex.textaddsticker.utils.GridDecoration
import com.melladex.textaddsticker.viewmodel.GifViewModel
import kotlinx.android.synthetic.main.fragment_gif_text_gradient.*

class TextGradientFragment : BaseFragment() {

    val gifViewModel: GifViewModel by activityViewModels()

    override fun getRootView(): Int = R.layout.fragment_gif_text_gradient

    override fun initView(view: View) {

    }

    override fun initData() {
        val allGradient = GradientHelper.gradients
        val adapter = GradientAdapter(requireContext(), allGradient)
        recycler_gif_text_gradient.layoutManager = GridLayoutManager(requireContext(), 7)
        recycler_gif_text_gradient.adapter = adapter
        recycler_gif_text_gradient.addItemDecoration(GridDecoration(0, 10))
        // Taps are ignored while the shared LiveData holds null.
        adapter.gradientCallback = { gradient ->
            val value = gifViewModel.gifTextLiveData.value
            value?.let {
                val textBean = it.textBean
                // A valid entry is stored as is, while an invalid one becomes null and so removes
                // any earlier text gradient.
                if (gradient.valid) {
                    textBean.gradient = gradient
                } else {
                    textBean.gradient = null
                }
                // The same object is assigned back so observers of gifTextLiveData are told of the
                // change.
                gifViewModel.gifTextLiveData.value = it
            }
        }
    }

}
